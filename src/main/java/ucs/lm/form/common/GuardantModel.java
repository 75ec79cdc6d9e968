package ucs.lm.form.common;

import java.util.List;
import java.util.Map;

import ucs.guardant.KeyInfo;
import ucs.lm.form.BackPage;

/**
 * This interface defines operations with guardant keys
 */
public interface GuardantModel extends BackPage {

    /**
     * This method returns guardand key info map
     * @param keys guardant keys found
     * @return guardand key info map
     */    
    public Map<String, Object> getGuardantKeysInfo(List<KeyInfo> keys);

    /**
     * This method removes object 
     * @param mode object type, possible values are<br>
     * LM# MASTER_LICENSE_MODE<br>
     * @param object key
     * @param options bit mask; possible values are:<br>
     * LM#REMOVE_NONE_OPTION<br>
     * LM#REMOVE_SOS_CODE_OPTION<br>
     * LM#REMOVE_ANULATE_OPTION
     * @return flag indicating the object has been removed
     */    
    public boolean remove(int mode, Object object, int options);

    /**
     * @return false if user is not allowed to manage guardant keys 
     */    
    public boolean isManager();

    /**
     * This method sets current object
     * @param mode object type, possible values are<br>
     * LM# MASTER_LICENSE_MODE<br>
     * @param object found
     */    
    public void selectObject(int mode, Object object);
}

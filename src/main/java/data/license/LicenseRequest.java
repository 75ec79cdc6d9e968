package data.license;

import data.common.ObjectHolder;

import java.util.Date;

/**
 * License request for one object and one software product, with its approval state.
 */
public interface LicenseRequest {
	int getId();
	ObjectHolder getObject();
	LicenseSoftware getSoftware();
	RequestReason getReason();
	short getStationCount();
	String getRequestCode();
	String getActivationCode();
	int getKeyCode();
	Date getBeginning();
	Date getExpired();
	/**
	 * The getter's spelling differs from setUnlimitedPeriod; both names are part of this contract.
	 */
	boolean isUnlimetedPeriod();
	boolean isUnlimitedStation();
	boolean isGenerateCorporationCode();
	/**
	 * These flags sit beside the code values that LicenseRequest also holds.
	 */
	boolean isGenerateObjectCode();
	boolean isApproved();
	boolean isRefused();
	boolean isGenerated();

	void setSoftware(LicenseSoftware software);
	void setReason(RequestReason reason);
	void setStationCount(short stationCount);
	void setRequestCode(String requestCode);
	void setActivationCode(String activationCode);
	void setKeyCode(int keyCode);
	void setBeginning(Date beginning);
	void setExpired(Date expired);
	void setUnlimitedPeriod(boolean unlimitedPeriod);
	void setUnlimitedStation(boolean unlimitedStation);
	void setApproved(boolean approved);
	void setRefused(boolean refused);
	void setGenerated(boolean generated);
	void setGenerateCorporationCode(boolean generateCorporationCode);
	void setGenerateObjectCode(boolean generateObjectCode);
}

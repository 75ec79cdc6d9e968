package guardant;

/**
 * Stand-in for the dongle vendor's key description (a device API that no registry serves):
 * only the id and model name that the client reads. Guardant5.find fills it in place.
 */
public class Guardant5Info {
	long id;
	String modelName = "";

	public long getID() {
		return id;
	}

	public String getModelName() {
		return modelName;
	}
}

package app.resources2;

/**
 * Interface for the form completed event.
 * 
 */
public interface FormCompleteListener  
{
	/**
	 * The form has been completed.
	 * 
	 */
	void onFormComplete();
    
}

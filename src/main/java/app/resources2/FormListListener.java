package app.resources2;

import java.util.List;

/**
 * Callbacks may arrive on a background thread or while FormCache holds its lock.
 */
public interface FormListListener 
{
    /**
     * Event to indicate a refresh of the form list.  It should be updated.
     * 
     * @param formDetails List of all updated form information.
     */
    void onFormsLoaded(List<FormInfo> formDetails);
    
    /**
     * Event to indicate that the list has been cleared and is being rebuilt.
     */
    void onFormsCleared(); 
}

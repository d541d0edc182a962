/*
 * Keeps one lazily created PreferencesDialog behind a singleton. load creates it or reverts its
 * pages to the stored settings, and applyLookAndFeel opens it on the "Look & Feel" page. release
 * disposes it, so the next call builds a new one.
 */
package com.norvinor.mainlib;

import com.norvinor.mainlib.config.PreferencesDialog;
import com.norvinor.mainlib.tools.SwingUtils;

/**
 * Preferences Manager class. Singleton pattern.<br>
 * Displays only dialogs for setting application and project parameters.
 */ 
public final class PreferencesManager
{
    private PreferencesDialog config = null;
    private static PreferencesManager instance;



    /**
     * synchronized so that concurrent first calls share one instance.
     */
    public static synchronized PreferencesManager getInstance() 
    {
        if (instance == null) {
            instance = new PreferencesManager();
        }
        return instance;
    }



    private PreferencesManager() {
    }


    /**
     * Creates the preferences dialog or refreshes its settings.
     */
    public final void load() 
    {
        if (config == null) {
            config = new PreferencesDialog();
        }
        else
        {
            config.revertAllPages();
        }
    }


    public final void applyLookAndFeel()
    {
        //page name
        String key = "Look & Feel";

        // A newly built dialog is centred once; an existing one reopens wherever it was left.
        if (config == null) {
            config = new PreferencesDialog();
            SwingUtils.centerWindow(config);
            config.selectPage(key); config.setVisible(true);
        }
        else 
        {
            if (key != "Display") {
                config.selectPage(key); config.setVisible(true);
            }
        }
    }


    /**
     * Disposes the preferences dialog.
     */
    public final void release()
    {
        if (config != null) 
        {
            config.dispose();
            // Nulling the field makes the next load or applyLookAndFeel build a new dialog.
            config = null;
        }
    }

}

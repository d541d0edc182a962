/*
 * Builds the preference page for the locale and date pattern stored in AppConfig under the locale
 * and date keys. One combo lists every available JVM locale and the other lists the fixed date
 * patterns. Changing either redraws a preview of the current date and a sample number, while one
 * shared item listener marks the page dirty. load(true) takes a snapshot and selects the stored
 * values, apply saves the selections and calls reset(), refresh makes the stored locale the JVM
 * default, and store writes the snapshot back.
 */
package com.norvinor.mainlib.config;

import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.mainlib.tools.ComboBoxUtils;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Sortie utilisateur : langues par défauts...
 * 
 * 
 */
public final class OutputPage
        extends PreferencePanel {

    /*** Constants ***/
    private static String[] patterns = new String[] { "dd.MM.yy, hh:mm a", "MM.dd.yy, hh:mm a", "dd MMMMM yyyy", "dd MMM yy", "dd/MM/yy", "dd.MM.yy", "MM/dd/yy",
            "yyyy.MM.dd, hh:mm:ss a, z", "dd.MM.yyyy, hh:mm:ss a, z" };

    /*** Fields ***/
    private Locale savedLocale;
    private String savedDateFormat;
    /**
     * Shared by both combos; load() detaches it while selecting the stored values, so only a
     * user's choice marks the page dirty.
     */
    private ItemListener selectionListener = new java.awt.event.ItemListener() {
        public void itemStateChanged(final ItemEvent ev) {
            setDirty(true);
        }
    };
    private Component spacer;

    /*** Ui fields ***/
    private GridBagLayout layout = new GridBagLayout();
    private JLabel dateLabel = new JLabel();
    private JComboBox<Locale> localeCombo = new JComboBox<Locale>();
    private JLabel dateLayoutLabel = new JLabel();
    private JComboBox<String> dateCombo = new JComboBox<String>();
    private JLabel numberLayoutLabel = new JLabel();
    private JLabel localeLabel = new JLabel();
    private JLabel restartNoteLabel = new JLabel();

    /****************************************************************************************/
    /****************************************************************************************/
    /*********** Constructor *************/
    /****************************************************************************************/

    /**
     * Constructor
     */
    OutputPage() {
        super();

        // page is the panel itself, captured by the preview listeners below.
        OutputPage page = this;

        setTitle("Localization");

        // The date combo must be filled first. populateLocaleCombo selects its index 0 and builds
        // a preview from its selected pattern, and both fail on an empty combo.
        ComboBoxUtils.fill(this.dateCombo, patterns);
        // Replaces the localeCombo made by the field initializer with one built from the locale
        // array. The listener and layout calls below therefore act on the new combo.
        this.populateLocaleCombo(Locale.getAvailableLocales());

        try {
            this.spacer = Box.createHorizontalStrut(8);
            this.setLayout(this.layout);
            this.setOpaque(false);
            this.restartNoteLabel.setText("Note: restart JMicroVision for a better effect");
            this.dateLabel.setText("Date :");

            // Action events also fire on programmatic selection, so load() refreshes the preview
            // as well, while dirtiness stays with the item listener.
            this.localeCombo.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(final ActionEvent ev) {
                    page.updateFormatPreview();

                }
            });
            this.dateLayoutLabel.setFont(AppFonts.getFont11());
            this.dateCombo.setFont(AppFonts.getFont12());
            this.dateCombo.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(final ActionEvent ev) {
                    page.updateFormatPreview();
                }
            });
            this.localeLabel.setText("Locale :");

            // The weighted spacer in row 5 takes the spare space. Rows 0 to 4 hold the locale, the
            // date pattern, the two previews and the restart note.
            this.add(this.spacer, new GridBagConstraints(2, 5, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.add(this.localeLabel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
            this.add(this.localeCombo, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 0), 5, -2));
            this.add(this.dateLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
            this.add(this.dateCombo, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 0, 0), 0, 0));
            this.add(this.dateLayoutLabel, new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
            this.add(this.numberLayoutLabel, new GridBagConstraints(0, 3, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0,
                    0));
            this.add(this.restartNoteLabel, new GridBagConstraints(0, 4, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 10, 0, 0), 0,
                    0));

            load(true);
            refresh();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /****************************************************************************************/
    /****************************************************************************************/
    /*********** Methods *************/
    /****************************************************************************************/

    /**
     * On applique les préférences courantes.
     * 
     * @param hardReset
     *            si vrai, mémorise aussi les valeurs courantes
     */
    @Override
    protected void load(boolean hardReset) {

        if (hardReset) {
            // This snapshot is what store() writes back.
            this.savedLocale = AppConfig.getLocale("locale");
            this.savedDateFormat = AppConfig.getString("date");
        }

        this.localeCombo.removeItemListener(this.selectionListener);
        this.localeCombo.setSelectedItem(AppConfig.getLocale("locale"));
        this.localeCombo.addItemListener(this.selectionListener);

        this.dateCombo.removeItemListener(this.selectionListener);
        this.dateCombo.setSelectedItem(AppConfig.getString("date"));
        this.dateCombo.addItemListener(this.selectionListener);
    }

    /**
     * Réinitialise les préférences.
     */
    @Override
    public void resetToDefaults() {
        AppConfig.resetLocalePrefs();
        reset();

    }

    /**
     * On applique les préférences courantes.
     */
    @Override
    public void apply() {

        if (isDirty()) {
            // The cast holds because the combo was built from a Locale array; the date pattern is
            // saved as its string.
            AppConfig.setLocale("locale", (Locale) this.localeCombo.getSelectedItem());
            AppConfig.setString("date", this.dateCombo.getSelectedItem().toString());

            reset();
        }

    }

    /**
     * Rafraichissement des préférences
     */
    @Override
    protected void refresh() {
        // Makes the stored locale the JVM-wide default, then clears the dirty flag.
        setDefaultLocale(AppConfig.getLocale("locale"));

        setDirty(false);

    }

    /**
     * Locale.setDefault throws NullPointerException for a null locale and can throw
     * SecurityException. In either case the stored locale is overwritten with
     * AppConfig.DEFAULT_LOCALE, which then becomes the default.
     */
    public static void setDefaultLocale(Locale l) {
        try {
            Locale.setDefault(l);
        } catch (Exception e) {
            // Problème, locale par défaut
            AppConfig.setLocale("locale", AppConfig.DEFAULT_LOCALE);
            Locale.setDefault(AppConfig.DEFAULT_LOCALE);
        }

    }

    /**
     * Affichage des langues
     * 
     * @param locales
     */
    private void populateLocaleCombo(Locale[] locales) {

        String[] displayNames = new String[locales.length];

        for (int i = 0; i < displayNames.length; i++)
            displayNames[i] = locales[i].getDisplayName();

        // The combo holds the Locale objects themselves, and the default renderer lists them by
        // their toString.
        this.localeCombo = new JComboBox<Locale>(locales);

        // Starts on the JVM's default locale; if that locale is not in the array, the first item
        // stays selected.
        this.localeCombo.setSelectedItem(Locale.getDefault());

        this.dateCombo.setSelectedIndex(0);

        this.updateFormatPreview();
    }

    /**
     * MAJ des formats
     */
    void updateFormatPreview() {
        Locale locale = (Locale) this.localeCombo.getSelectedItem();
        // An empty selection falls back to English for both the preview and the combo.
        if (locale == null) {
            locale = Locale.ENGLISH;
            this.localeCombo.setSelectedItem(Locale.ENGLISH);
        }
        // set the pattern
        final SimpleDateFormat dateFormat = new SimpleDateFormat(this.dateCombo.getSelectedItem().toString(), locale);
        // set the number format
        try {
            // Gives the date format the locale's general number format; the sample-number preview
            // below reuses it.
            dateFormat.setNumberFormat(NumberFormat.getInstance(locale));
        } catch (IllegalArgumentException e) {
            // ignore improper number formats
        }

        // update the preview labels in the panel
        this.dateLayoutLabel.setText("Date layout :" + dateFormat.format(new Date()));
        // The sample shows the locale's grouping and decimal separators, for example commas and a
        // point for Locale.US; the default instance keeps at most three fraction digits.
        this.numberLayoutLabel.setText("Number layout :" + dateFormat.getNumberFormat().format(19349234829.4535));

    }

    /**
     * Storage
     */
    @Override
    public void store() {
        // Restores the locale and pattern captured by the last load(true).
        AppConfig.setLocale("locale", this.savedLocale);
        AppConfig.setString("date", this.savedDateFormat);
    }

    @Override
    public String getKey() {
        return "Options_Menu_loc";
    }

}

/*
 * Builds the preference page for the tile-cache memory, chosen with a slider from 0 to 2048 MB and
 * stored under the CacheMemory config key. Read-only labels show the initial and maximum heap
 * parsed from the -Xms and -Xmx options in the application's .ini file, and the memory in use.
 * load(true) takes a snapshot of the stored value and fills the labels. apply writes the slider
 * value and calls reset(), refresh pushes the stored size into the default JAI tile cache, and
 * store writes the snapshot back.
 */
package com.norvinor.mainlib.config;

import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.mainlib.tools.NumberFormats;
import com.norvinor.mainlib.tools.SwingUtils;
import com.sun.media.jai.util.SunTileCache;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Scanner;

import javax.media.jai.JAI;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Préférences de la mémoire
 * 
 */
public final class ExtractionPage extends PreferencePanel {

    /*** Fields ***/
    private int savedCacheMemory;
    private Component spacer;

    /**
     * Fires on every slider move, including while dragging, so the blue label follows the value
     * live. Marking the page dirty is what lets apply() save the value later, and load() detaches
     * this listener around its own setValue.
     */
    private ChangeListener sliderListener = new javax.swing.event.ChangeListener() {
        public void stateChanged(final ChangeEvent ev) {
            currentValueLabel.setText(memorySlider.getValue() + " MB");
            setDirty(true);
        }
    };

    /*** Ui fields ***/
    private GridBagLayout layout = new GridBagLayout();
    private JSlider memorySlider = new JSlider();
    private JLabel currentValueLabel = new JLabel();
    private JLabel cacheDescriptionLabel = new JLabel();
    private JLabel initialHeapLabel = new JLabel();
    private JLabel maxHeapLabel = new JLabel();
    private JLabel usedMemoryLabel = new JLabel();
    private JLabel helpLabel = new JLabel();

    /****************************************************************************************/
    /****************************************************************************************/
    /************ Constructor *************/
    /****************************************************************************************/

    /**
     * Constructor
     */
    ExtractionPage() {
        super();

        setTitle("Memory");

        try {
            this.spacer = Box.createHorizontalStrut(8);
            this.setLayout(this.layout);
            this.setOpaque(false);
            this.memorySlider.setPaintLabels(true);
            this.memorySlider.setPaintTicks(true);
            // Major ticks every 512 MB put labels at 0, 512, 1024, 1536 and 2048; minor ticks fall
            // every 64 MB.
            this.memorySlider.setMajorTickSpacing(512); // 512 MB par intervalle
            this.memorySlider.setMaximum(2048); // 2048 MB maxi
            this.memorySlider.setMinorTickSpacing(64);// 64 MB par intervalle
            SwingUtils.configureSlider(this.memorySlider, 80);
            this.memorySlider.addChangeListener(this.sliderListener);
            this.currentValueLabel.setForeground(Color.blue);
            this.currentValueLabel.setPreferredSize(new Dimension(80, 16));
            this.cacheDescriptionLabel.setText("Cache memory for tiles :");
            this.helpLabel.setFont(AppFonts.getFont11());
            this.helpLabel.setText("See help for changing heap size memory values");

            // Row 0 holds the caption and, in column 3, the live value; row 1 holds the slider
            // across five columns. Rows 2 to 4 hold the heap and used-memory labels, row 5 the
            // help button and text, and row 6 the spacer.
            this.add(this.memorySlider, new GridBagConstraints(0, 1, 5, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 10, 0, 10), 0,
                    0));
            // Only the spacer has weights of 1.0, so it takes all spare space and keeps the other
            // widgets packed at the top left.
            this.add(this.spacer, new GridBagConstraints(0, 6, 4, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.add(SwingUtils.createHelpButton("Optimizing_Performance_memory", true, this), new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(15, 10, 0, 0), 0, 0));
            this.add(this.currentValueLabel, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(10, 2, 0, 0), 0, 0));
            this.add(this.cacheDescriptionLabel, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(10, 10, 0, 0), 0, 0));
            this.add(this.initialHeapLabel, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(25, 10, 0, 0), 0, 0));
            this.add(this.maxHeapLabel, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0,
                    0));
            this.add(this.usedMemoryLabel, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 0),
                    0, 0));
            this.add(this.helpLabel, new GridBagConstraints(1, 5, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 4, 0, 0), 0, 0));

            // load(true) takes the snapshot and fills the labels; refresh() then applies the
            // stored size to the tile cache and leaves the page clean.
            load(true);
            refresh();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /****************************************************************************************/
    /****************************************************************************************/
    /********* Methods **********/
    /****************************************************************************************/

    /**
     * Parse un long sinon renvoie MIN_VALUE
     * 
     * @return le long, MIN_VALUE sinon
     */
    private static Long parseLongOrMin(String nombre) {
        // Returns Long.MIN_VALUE instead of throwing, so callers test a single sentinel; a null
        // argument also ends up here, because Long.valueOf(null) throws NumberFormatException.
        try {
            return Long.valueOf(nombre);
        } catch (NumberFormatException e) {
            return Long.MIN_VALUE;
        }

    }

    /**
     * Gets a heap option with its dash already removed, skips its three-letter prefix, and
     * converts the rest to megabytes by suffix. Xmx1024m gives 1024 MB, Xms524288k gives 524288 /
     * 1024 = 512, and Xmx536870912 gives 536870912 / 1048576 = 512, each formatted by
     * NumberFormats.formatDecimal. Upper-case suffixes, or a negative or unparsable number, yield
     * an empty string.
     */
    private String formatHeapSize(String a) {
        Long aParse;
        String resultat = "";
        if (a.endsWith("m")) {
            // Mega octet
            aParse = parseLongOrMin(a.substring(3, a.length() - 1));
            if ((aParse != Long.MIN_VALUE) && (aParse >= 0)) {
                resultat = aParse.toString() + " MB";
            }
        } else if (a.endsWith("k")) {
            // Kilo octet
            aParse = parseLongOrMin(a.substring(3, a.length() - 1));
            if ((aParse != Long.MIN_VALUE) && (aParse >= 0)) {
                resultat = NumberFormats.formatDecimal((double) ((double) aParse) / 1024.0) + " MB";
            }

        } else {
            // Octet
            aParse = parseLongOrMin(a.substring(3, a.length()));
            if ((aParse != Long.MIN_VALUE) && (aParse >= 0)) {
                resultat = NumberFormats.formatDecimal((double) ((double) aParse) / 1048576.0) + " MB";
            }
        }
        return resultat;
    }

    @Override
    protected void load(boolean hardReset) {

        if (hardReset) {
            this.savedCacheMemory = AppConfig.getInt("CacheMemory");

            // initial et max heap
            try {
                // Reads the .ini file in the application directory line by line, looking only at
                // lines that start with jre_parameters.
                final String fichierIni = AppConfig.getAppDirectory() + File.separator + "JMicroVision.ini";
                File fichierAParser = new File(fichierIni);
                Scanner scanner = new Scanner(fichierAParser);
                String ligne;
                int index;
                // lecture du fichier, une ligne à la fois
                while (scanner.hasNext()) {
                    ligne = scanner.nextLine();
                    if (ligne.startsWith("jre_parameters")) {
                        // traiter les paramètres de ligne de commande
                        if ((index = ligne.indexOf("-Xms")) > 0) {
                            // index + 1 drops the dash and the substring stops at the next space,
                            // so "-Xms256m -Xmx1024m" passes Xms256m. If the option ends the line,
                            // indexOf returns -1 and substring throws. That case, or a missing
                            // file, lands in the catch, which resets both labels to their bare
                            // captions.
                            this.initialHeapLabel.setText("Initial heap size : " + this.formatHeapSize(ligne.substring(index + 1, ligne.indexOf(" ", index + 1))));
                        }
                        if ((index = ligne.indexOf("-Xmx")) > 0) {
                            this.maxHeapLabel.setText("Max heap size : " + this.formatHeapSize(ligne.substring(index + 1, ligne.indexOf(" ", index + 1))));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.initialHeapLabel.setText("Initial heap size :");
                this.maxHeapLabel.setText("Max heap size :");
            }

            // Mémoire occupée
            this.usedMemoryLabel.setText("Used memory : " + ((long) (SwingUtils.getUsedMemory() / (1024l * 1024l))) + " MB");
        }

        // The slider is set from config with its listener detached, so loading never marks the
        // page dirty; values outside 0 to 2048 are clamped by the slider model.
        this.memorySlider.removeChangeListener(this.sliderListener);
        this.memorySlider.setValue(AppConfig.getInt("CacheMemory"));
        this.memorySlider.addChangeListener(this.sliderListener);
    }

    @Override
    public void resetToDefaults() {
        AppConfig.resetMemoryPrefs();
        reset();
    }

    @Override
    public void apply() {
        if (isDirty()) {
            AppConfig.setInt("CacheMemory", this.memorySlider.getValue());
            reset();
        }
    }

    @Override
    protected void refresh() {
        try {
            // Mise à jour
            int val = AppConfig.getInt("CacheMemory");
            // The cast expects the default JAI instance to use a SunTileCache. Any other cache
            // type, like any other exception here, shows the error dialog and leaves the value
            // label unchanged.
            SunTileCache tm = (SunTileCache) JAI.getDefaultInstance().getTileCache();
            // Two shifts by 10 multiply megabytes by 1048576, so 256 becomes 268435456 bytes.
            // Widening to long first keeps 2048 MB (2147483648 bytes) from overflowing int.
            tm.setMemoryCapacity((((long) val) << 10) << 10 /* taille en octet */
            );
            this.currentValueLabel.setText(val + " MB");
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "The cache memory for tiles cannot be updated!", "Update cache memory", JOptionPane.ERROR_MESSAGE);
        }
        // Runs even after a failed update, so the page is marked clean either way.
        setDirty(false);
    }

    @Override
    public void store() {
        // Writes back the value captured by the last load(true), undoing anything applied since.
        AppConfig.setInt("CacheMemory", this.savedCacheMemory);
    }

    @Override
    public String getKey() {
        return "Options_Menu_memory";
    }
}

package com.norvinor.operator.factory;

import java.io.Serializable;

import javax.media.jai.KernelJAI;

/**
 * This class represents a kernel when working with convolution operation.
 */
public final class Kernel implements Serializable {

/**
     * serialVersionUID
     */
    private static final long serialVersionUID = 5877650534432337573L;

    /**
     * Name for this kernel.
     */
    private String name;
    /**
     * Is this kernel enabled or not.
     */
    private boolean enabled;
    /**
     * Width of this kernel.
     */
    private int width;
    /**
     * Height of this kernel.
     */
    private int height;
    /**
     * The x origin.
     */
    private int xOrigin;
    /**
     * The y origin.
     */
    private int yOrigin;
    /**
     * The data.
     */
    private float[] data = null;
    /**
     * Divisor value.
     */
    private int divisor;

    /**
     * Constructor. It takes all parameters of the kernel.
     *
     * @param name
     *            Kernel name
     * @param enabled
     *            is this kernel enabled or not
     * @param width
     *            Width of this kernel
     * @param height
     *            Height of this kernel
     * @param xOrigin
     *            The x origin
     * @param yOrigin
     *            The y origin
     * @param data
     *            The data of the kernel.
     * @param div
     *            The divisor applied to the data.
     */
    public Kernel(
        final String name, final boolean enabled,
        final int width, final int height,
        final int xOrigin, final int yOrigin,
        final float[] data, final int div
    ) {
        /* Fill the members. */
        this.name = name;
        // Width and height must be assigned before the origin setters run, because each setter
        // checks its value against them and falls back to the center.
        this.enabled = enabled;
        this.width = width;
        this.height = height;
        this.setXOrigin(xOrigin);
        this.setYOrigin(yOrigin);
        this.divisor = div;
        // Normalization runs last because it reads the divisor set just above and the width and
        // height for the null case.
        this.data = this.normalize(data);
    }

    /**
     * Create this kernel with the following width, height and data values.
     *
     * @param name
     *            Kernel name
     * @param enabled
     *            is this kernel enabled or not
     * @param width
     *            Width of this kernel
     * @param height
     *            Height of this kernel
     * @param data
     *            The data of the kernel.
     */
    public Kernel(
        final String name, final boolean enabled,
        final int width, final int height, final float[] data
    ) {
        // Defaults the origin to the center, using integer halves, and the divisor to 1, so the
        // data is kept as given; a 3x3 kernel gets origin (1,1).
        this(name, enabled, width, height, width / 2, height / 2, data, 1);
    }

    /**
     * Return the data of this kernel.
     *
     * @return [the data]
     */
    public final float[] getData() {
        return this.data;
    }

    /**
     * [Normalize the data based on the divisor].
     *
     * @param dat
     *            The data to normalize
     * @return [the data normalized]
     */
    private float[] normalize(final float[] dat) {
        // A null array becomes an all-zero array of width*height entries, so getData and
        // toKernelJAI never see null after construction.
        if (dat == null) {
            return new float[this.width * this.height];
        }
        // A zero divisor is treated as 1 and stored back, so getDivisor never reports 0 after
        // construction.
        if (this.divisor == 0) {
            this.divisor = 1;
        }
        if (this.divisor == 1) {
            // With a divisor of 1 the caller's array is kept without changes.
            return dat;
        }
        final float dvs = this.divisor;
        // Divides the caller's array in place, so the passed array is changed too; with divisor 9,
        // a 3x3 box of ones becomes nine values of 1/9.
        for (int i = 0; i < dat.length; i++) {
            // Normalize the data based on the divisor
            dat[i] /= dvs;
        }
        return dat;
    }

    /**
     * Return the divisor for this kernel.
     *
     * @return [the divisor]
     */
    public final int getDivisor() {
        return this.divisor;
    }

    /**
     * Return the height for this kernel.
     *
     * @return [the height]
     */
    public final int getHeight() {
        return this.height;
    }

    /**
     * Return the name for this kernel.
     *
     * @return [the name]
     */
    public final String getName() {
        return this.name;
    }

    /**
     * To string representation.
     *
     * @return [String value]
     */
    @Override
    public final String toString() {
        return this.name;
    }

    /**
     * Return the width for this kernel.
     *
     * @return [the width]
     */
    public final int getWidth() {
        return this.width;
    }

    /**
     * Return the x origin for this kernel.
     *
     * @return [the x Origin]
     */
    public final int getXOrigin() {
        return this.xOrigin;
    }

    /**
     * Return the y origin for this kernel.
     *
     * @return [the y Origin]
     */
    public final int getYOrigin() {
        return this.yOrigin;
    }

    /**
     * The method returns true if this kernel is enabled false otherwise.
     *
     * @return true if this kernel is enabled false otherwise
     */
    public final boolean isEnabled() {
        return this.enabled;
    }

    /**
     * The method sets the y origin depending on the height.
     *
     * @param yOri
     *            The y Origin
     * @return boolean Operation status
     */
    public final boolean setYOrigin(final int yOri) {
        /* Create some variables. */
        boolean operationSucceeded = false;
        // An out-of-range value falls back to the center row, height/2, and the call returns
        // false, so the origin always lies inside the kernel.
        if (yOri >= this.height || yOri < 0) {
            this.yOrigin = this.height / 2;
        } else {
            /* Fill the y origin. */
            this.yOrigin = yOri;
            operationSucceeded = true;
        }
        return operationSucceeded;
    }

    /**
     * The method sets the x origin depending on the width.
     *
     * @param xOri
     *            The x Origin
     * @return boolean Operation status
     */
    public final boolean setXOrigin(final int xOri) {
        /* Create some variables. */
        boolean operationSucceeded = false;
        // An out-of-range value falls back to the center column, width/2, and the call returns
        // false.
        if (xOri >= this.width || xOri < 0) {
            /* Fill the x origin. */
            this.xOrigin = this.width / 2;
        } else {
            /* Fill the x origin. */
            this.xOrigin = xOri;
            operationSucceeded = true;
        }
        return operationSucceeded;
    }

    /**
     * [Set the name of the kernel].
     *
     * @param name
     *            [The name of the kernel]
     */
    public final void setName(final String name) {
        this.name = name;
    }


    /**
     * Set the divisor.
     *
     * @param div
     *            The divisor value
     */
    public final void setDivisor(final int div) {
        // Only stores the value; data already normalized is not rescaled, and a zero set here is
        // kept as is.
        this.divisor = div;
    }

    /**
     * To convert this object to a KernelJAI one for convolution operation.
     *
     * @return [a KernelJAI object]
     */
    public final KernelJAI toKernelJAI() {
        if (this.data != null) {
            return new KernelJAI(
                this.width, this.height, this.xOrigin,
                this.yOrigin, this.data
             );
        } else {
            // Falls back to a 1x1 identity kernel, which leaves the image unchanged under
            // convolution.
            return new KernelJAI(1, 1, 0, 0, new float[] { 1f });
        }
    }

}

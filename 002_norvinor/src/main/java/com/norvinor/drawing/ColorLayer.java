package com.norvinor.drawing;

/**
 * A temporary layer of coloured figures shown over the image; like the drag layer it is saved
 * without its figures (Layer.writeObject). No layer of this kind is created at present.
 */
public interface ColorLayer {
}

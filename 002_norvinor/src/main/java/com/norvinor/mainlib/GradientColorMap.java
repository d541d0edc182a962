/*
 * Gives colours for levels 0..255 by mapping each level to a hue at full saturation and
 * brightness, caching each Color per level. setGridSize sets the number of hue steps from a column
 * count and clears the cache, so it must be called before colorAt for the hues to spread. getAlpha
 * reports the fixed size of 255 set in the constructor, and getOutlineColor returns null.
 */
package com.norvinor.mainlib;

import com.brivelio.core.ChartDefaults;

import java.awt.Color;

/**
 * Defines a color gradient color map
 */
public final class GradientColorMap implements com.a.a.b.paint.Pattern
    {
        /**
         * Cache indexed by level, 256 entries. An entry is filled on the first colorAt for that
         * level and reset whenever setGridSize runs.
         */
        private transient Color[] colors;
        private transient int size = ChartDefaults.maxAlpha;
        /**
         * Number of hue steps taken from setGridSize. While it is 0 or 1, every level gets hue 0.
         */
        private transient int steps = 0;

        public GradientColorMap()
          {
              colors = new Color[256];
              // Replaces the initial ChartDefaults.maxAlpha value. Levels are clamped to 0 to 255.
              size = 255;
          }

        public final int getAlpha()
          {
              return size;
          }

        public final Color getOutlineColor()
          {
              return null;
          }

        /**
         *
         * Color: hue depends on the level, brightness and saturation are constants
         *
         */
        public final Color colorAt(int channel, int level)
          {
              // Levels are clamped, so -5 is treated as 0 and 300 as 255, and the cache index
              // always stays in range.
              if(level < 0)
                {
                  level =  0;
                }
              if(level > 255)
                {
                  level = 255;
                }
              // The channel argument does not affect the result; only the level selects the cached
              // colour.
              if(colors[level] !=  null)
                {
                  return colors[level];
                }
              Color tColor;
              float hue =  0;
              int beginValue = level;
              // The hue is level / (steps - 1), clamped to 0..1. With steps 11, delta is 10: level
              // 5 gives hue 0.5 (cyan), level 10 gives 1.0 (red again, since HSB hue wraps), and
              // level 20 is clamped to 1.0.
              int delta = steps - 1;
              if(delta > 0)
                {
                  hue =  ((float) (beginValue + 0)) / delta;
                  if(hue <  0)
                    {
                      hue =  0;
                    }
                  if(hue > 1)
                    {
                      hue = 1;
                    }
                }
              tColor = Color.getHSBColor(hue, 1, 1);
              colors[level] = tColor;

              return colors[level];
          }

        public final void setGridSize(com.a.a.d.TableDataSource schemeConfiguration)
          {
              if(schemeConfiguration ==  null)
                {
                  steps =  0;
                }
              else
                {
                  // The hues depend on steps, so the cache is replaced below; without this,
                  // colours computed for the old step count would still be returned.
                  steps = schemeConfiguration.getColumnCount2();
                }
              //update colors vector
              colors = new Color[256];
          }


      }

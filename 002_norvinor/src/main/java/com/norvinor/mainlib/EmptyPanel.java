/*
 * Panel with no content whose commit always reports success.
 */
package com.norvinor.mainlib;

import javax.swing.JPanel;

public final class EmptyPanel extends JPanel implements Committable
    {
        public final boolean commit()
          {
              return true;
          }

    }

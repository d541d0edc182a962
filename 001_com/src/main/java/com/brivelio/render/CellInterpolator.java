package com.brivelio.render;

import com.a.a.d.TableDataSource;

/**
 * Fills a missing table value from its neighbours.
 */
final class CellInterpolator {

  private CellInterpolator() {
  }

  /**
   * Returns the mean of the nearest numeric values left, right, above and below the cell; the
   * table minimum when the row and the column hold no number.
   */
  static double interpolate(TableDataSource data, int row, int column, int rows, int columns) {
    double sum = 0;
    int count = 0;
    int[][] directions = {{0, -1}, {0, 1}, {-1, 0}, {1, 0}};
    for (int d = 0; d < directions.length; d++) {
      int r = row + directions[d][0];
      int c = column + directions[d][1];
      // Each direction stops at the first number it meets, so at most four values enter the mean.
      // With 2 on the left, 4 above and nothing else, the result is 3.
      while (r >= 0 && r < rows && c >= 0 && c < columns) {
        double value = data.getDoubleValue(r, c);
        // Only NaN differs from itself, so a missing value is skipped and the search goes one step
        // further out.
        if (value == value) {
          sum += value;
          count++;
          break;
        }
        r += directions[d][0];
        c += directions[d][1];
      }
    }
    return (count == 0) ? data.getMinValue() : sum / count;
  }
}

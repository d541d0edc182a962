/*
 * Draws a list of chart shapes onto a Graphics or an Image, switching on each shape's numeric type
 * code and handing most of the drawing to ShapeRenderer. paint chooses the drawing surface. On
 * screen it renders into a reused offscreen buffer, copies the buffer to the target and then runs
 * a second, marking pass that draws only the marked element over the copy. paintElements does both
 * passes through one loop. 3D shapes are projected through a Transform3D kept in a shared
 * IsometricRenderer, which a type 7 box element resets earlier in the same list.
 */
package com.brivelio.render2;

import com.brivelio.UltraChart;
import com.brivelio.core.ChartDefaults;
import com.brivelio.core.style.GradientStyle;
import com.brivelio.core.style.RotationStyle;
import com.example.drawing.ShapeList;
import com.example.drawing.shape.ArcShape;
import com.example.drawing.shape.BoxShape;
import com.example.drawing.shape.CurveShape;
import com.example.drawing.shape.EllipseShape;
import com.example.drawing.shape.HandleShape;
import com.example.drawing.shape.ImageShape;
import com.example.drawing.shape.LabelShape;
import com.example.drawing.shape.Line3DShape;
import com.example.drawing.shape.LineShape;
import com.example.drawing.shape.PathElement;
import com.example.drawing.shape.PatchShape;
import com.example.drawing.shape.PlainShape;
import com.example.drawing.shape.Point3;
import com.example.drawing.shape.PointLabelShape;
import com.example.drawing.shape.PointShape;
import com.example.drawing.shape.PolygonShape;
import com.example.drawing.shape.RectangleShape;
import com.example.drawing.shape.SegmentShape;
import com.example.drawing.shape.Shape;
import com.example.drawing.shape.StyledShape;
import com.example.drawing.shape.TextShape;
import com.a.a.b.text.Transform3D;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.image.BufferedImage;

/**
 * Both entry points are synchronized on the instance because the buffer and the IsometricRenderer
 * scratch state are shared by every call.
 */
public final class ElementRenderer {

  private transient UltraChart context;
  /**
   * Holds the current graphics, the projection transform and the scratch arrays that the 3D cases
   * read and write during one paintElements call.
   */
  private transient IsometricRenderer state;
  /**
   * The offscreen image from the last on-screen paint. It is reused while its size still equals
   * the requested rx by ry area.
   */
  private transient Image buffer;

  public ElementRenderer(UltraChart chart) {
    context = chart;
    state = new IsometricRenderer();
  }

  //
  // Paints the elements of an element list.
  // If the target is no graphics or parameter isOnScreen = true, drawings occur
  // in an image (the target image or a reused buffer image). On screen, the
  // buffer is copied onto the target graphics afterwards and the marked element
  // is drawn over it. If isMarked = true and the buffer is still valid, the
  // elements are not drawn into the buffer again.

  public final synchronized void paint(Object target, ShapeList elements, int rx, int ry, boolean isOnScreen, boolean isMarked, Shape markedElement, StyledShape owner) {

    // A null or empty list returns before any graphics is created, so nothing is drawn or
    // disposed.
    if (elements == null) {
      return;
    }

    if (elements.size() == 0) {
      return;
    }

    Graphics drawer = null;
    Graphics unmarker = null;

    if (target instanceof Graphics) {
     drawer = (Graphics)target;
    }

    // Graphics created here are disposed at the end.

    boolean ownsDrawer = drawer == null;

    if (ownsDrawer || isOnScreen) {
      Image image = null;

      // An Image target is drawn into directly and never becomes the buffer's size-checked
      // replacement.
      if (target instanceof Image) {
        image = (Image)target;
      }
      else {
        image = buffer;

        if (image != null) {

          // If buffer size and renderer area do not match, we create a new buffer image.

          if (image.getWidth(null) != rx || image.getHeight(null) != ry) {
            image = null;
          }
        }

        // A fresh buffer holds nothing yet, so isMarked is cleared to force the full element pass
        // below. For example, after a resize from 400x300 to 500x300 the old buffer is dropped and
        // everything is redrawn.
        if (image == null) {
          isMarked = false;
          image = new BufferedImage(rx, ry, BufferedImage.TYPE_INT_RGB);
        }
      }

      // On screen, the buffer remembers the chosen image, and the original target graphics becomes
      // the surface the buffer is later copied onto.
      if (isOnScreen && (isOnScreen = image != null)) {
        buffer = image;
        unmarker = drawer;
      }

      drawer = image == null ? null : image.getGraphics();

    } // ownsDrawer || isOnScreen

    if (drawer == null) {
      return;
    }

    // Anti-aliasing and stroke normalization are switched on only when the style in option slot 6
    // reports isMirrored. They are applied to the copy target as well, so the marked element drawn
    // there matches the buffer.
    if (((GradientStyle)context.getOptions(6)).isMirrored()) {

      if (drawer instanceof Graphics2D) {
        ((Graphics2D)drawer).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        ((Graphics2D)drawer).setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
        if (unmarker instanceof Graphics2D) {
          ((Graphics2D)unmarker).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
          ((Graphics2D)unmarker).setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
        }
      }
    }

    // Draw all elements here unless a valid buffer only needs a new marking.

    if (!isMarked || !isOnScreen) {
      paintElements(elements, drawer, isOnScreen, false, markedElement, owner);
    }

    // Copy buffered image to unmarker graphics and draw the eventually
    // marked element over if any.

    if (isOnScreen) {
      // The buffer's graphics is disposed before the copy. The marking pass then draws straight
      // onto the target graphics, so the mark never enters the buffer and a later call with
      // isMarked can reuse the unmarked buffer.
      drawer.dispose();
      unmarker.drawImage(buffer, 0, 0, null);

      if (markedElement != null) {
        paintElements(elements, unmarker, isOnScreen, true, markedElement, owner);
      }
    }

    // Only graphics obtained from an image here are disposed; a caller's Graphics is left open.
    if (ownsDrawer) {
      drawer.dispose();
    }
  }

  /**
   * Runs either the normal pass (isMarking false) or the marking pass (isMarking true), which
   * draws at most one element and then returns. The isMarked parameter receives paint's on-screen
   * flag. When it is false, the loop runs one extra iteration at i == n that redraws the last
   * deferred selected element on top of the others.
   */
  private synchronized void paintElements(ShapeList elements, Graphics drawer, boolean isMarked, boolean isMarking, Shape markedElement, StyledShape owner) {

    if (elements == null || drawer == null) {
      return;
    }

    state.graphics = drawer;

    // The scratch arrays are allocated once and kept in state. faceVertices holds six groups of
    // four indices into eight corners.
    if (state.points == null) {
      state.points = new float[50];
      state.screenX = new int[5];
      state.screenY = new int[5];
      state.faceVertices = new int[] {2, 6, 7, 3, 4, 5, 7, 6, 1, 3, 7, 5, 0, 1, 5, 4, 0, 4, 6, 2, 0, 2, 3, 1};
    }

    int m, n = elements.size();
    int excl = isMarked ? 1 : 0; // the last markable element is drawn in the marking pass
    Shape element, lastMarkable = null;

    if (isMarked) {
      if (markedElement != null) {
        // Clearing the owner makes the marked element draw unstyled in the normal pass. The
        // marking pass sets it back to owner before drawing it.
        markedElement.owner = null; // allows to reuse it for marking purposes
      }
    }

    // With excl = 1 the loop stops at n - 1, so the i == n iteration that would draw lastMarkable
    // is skipped on screen. The marking pass draws the selection there instead.
    for (int i = 0; i <= n - excl; ++i) {
      element = i == n ? lastMarkable : elements.getShape(i);

      if (isMarking) {

        // A marked handle is drawn through its parent: the loop skips elements until one whose
        // handles array contains it, then draws that element.
        if (markedElement instanceof HandleShape) {
          HandleShape[] handles = null;

          if (element.hittable) {

            if (element instanceof PolygonShape) {
              handles = ((PolygonShape)element).handles;
            }
            else if (element instanceof CurveShape) {
              handles = ((CurveShape)element).handles;
            }
            else if (element instanceof TextShape) {
              handles = ((TextShape)element).handles;
            }
          }

          // Searches the marked handle among the handles of this element.

          for (m = handles == null ? -1 : handles.length; m-- > 0 && handles[m] != markedElement; ) {
          }

          if (m < 0) {
            continue;
          }
        }
        else {
          // For any other marked element, the first iteration draws the marked element itself and
          // the loop then returns.
          element = markedElement;
        }

        // Handles mark their owner/style as being selected.

        markedElement.owner = owner;
      }

      if (element == null) {
        continue;
      }

      int type = element.getType();

      switch (type) {

        case 1:  // rectangle
        case 27: // arc

          // A rectangle or arc with an owner is remembered as lastMarkable, so only the last such
          // element in the list is kept. In the normal pass an element whose isUnmarked() is false
          // is skipped here, which defers it to the i == n iteration or the marking pass.
          if (element.owner != null && i < n) {
            lastMarkable = element;

            if (!isMarking && !element.isUnmarked()) {
              continue;
            }
          }

          if (type == 27) {
            ArcShape arc = (ArcShape)element;
            // OR-ing with 1 makes the diameter odd, so the radius splits evenly around a centre
            // pixel. A size of 10 draws at 11, while sizes 0 and 1 both give 1 and are not drawn.
            int diameter = arc.size.x | 1;

            if (diameter >= 2) {
              int x = arc.origin.x;
              int y = arc.origin.y;
              int startAngle = arc.startAngle;
              Stroke stroke = null;
              Color fill = arc.fillColor;
              Color line = arc.strokeColor;

              // An owned arc takes its colours from the owner. An owner thickness above 1 widens
              // the stroke, and a thickness below 1 suppresses the outline and radii.
              if (arc.owner != null) {
                fill = arc.owner.fillColor;

                if ((line = arc.owner.strokeColor) != null) {

                  if (arc.owner.thickness > 1) {
                    stroke = ShapeRenderer.applyStroke(drawer, arc.owner.thickness, null, false);
                  }
                  else if (arc.owner.thickness < 1) {
                    line = null;
                  }
                }
              }

              if (fill != null) {
                drawer.setColor(fill);
                drawer.fillArc(x, y, diameter, diameter, startAngle, arc.extentAngle);
              }

              if (line != null) {
                drawer.setColor(line);
                drawer.drawArc(x, y, diameter, diameter, startAngle, arc.extentAngle);

                // Radii to both ends of the arc.

                int radius = diameter / 2;
                int cx = x + radius;
                int cy = y + radius;
                // Screen y grows downward while Graphics arcs measure angles counter-clockwise
                // with y up, so the angle is mirrored. A start of 90 gives 270, whose cos 0 and
                // sin -1 put the first radius straight up. With an extent of 90 the second angle
                // is 180, pointing left.
                int angle = 360 - startAngle;

                drawer.drawLine(cx, cy,
                  cx + (int)(Math.cos(Math.PI * angle / 180.0) * radius),
                  cy + (int)(Math.sin(Math.PI * angle / 180.0) * radius));

                angle -= arc.extentAngle;

                drawer.drawLine(cx, cy,
                  cx + (int)(Math.cos(Math.PI * angle / 180.0) * radius),
                  cy + (int)(Math.sin(Math.PI * angle / 180.0) * radius));

                // The stroke returned by applyStroke is set back on the graphics after the arc and
                // radii are drawn.
                if (stroke != null) {
                  ((Graphics2D)drawer).setStroke(stroke);
                }
              }
            }

            break;
          }

          if ((i != n && !isMarked) || !element.isUnmarked()) {
            RectangleShape rect = (RectangleShape)element;
            Rectangle bounds = rect.bounds;
            Color fill = rect.fillColor;
            Color line = rect.strokeColor;
            int width = rect.thickness;
            // Only an owned element whose isUnmarked() is false is drawn with its owner's fill,
            // line and thickness.
            boolean styled = rect.owner != null && !rect.isUnmarked();

            // Selected elements are drawn in the style of their owner.

            if (styled) {
              fill = rect.owner.fillColor;
              line = rect.owner.strokeColor;
              width = rect.owner.thickness;
            }

            // Gradient corner colours take precedence over the plain fill, except for a styled
            // element. The outline colour is passed on only when handleIndex is above 1.
            if (rect.gradientColors != null && !styled) {
              ShapeRenderer.paintGradientBox(drawer, bounds,
                rect.gradientColors == null ? null : rect.gradientColors[0],
                rect.gradientColors == null ? null : rect.gradientColors[1],
                rect.gradientColors == null ? null : rect.gradientColors[2],
                rect.gradientColors == null ? null : rect.gradientColors[3],
                rect.divisions,
                rect.handleIndex > 1 ? line : null);
            }
            else if (fill != null) {

              // When a second colour is set, the fill runs vertically from fill at the top edge to
              // rect.color at the bottom edge.
              if (rect.color != null && drawer instanceof Graphics2D) {
                ((Graphics2D)drawer).setPaint(new GradientPaint(bounds.x, bounds.y, fill, bounds.x, bounds.y + bounds.height, rect.color));
              }
              else {
                drawer.setColor(fill);
              }

              drawer.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
            }

            // The outline is drawn only when handleIndex is exactly 1 and the width is at least 1.
            if (rect.handleIndex == 1 && width >= 1) {
              Stroke stroke = null;

              if (line != null) {
                drawer.setColor(line);
                stroke = ShapeRenderer.applyStroke(drawer, width, rect.stroke, true);
              }

              drawer.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);

              if (stroke != null) {
                ((Graphics2D)drawer).setStroke(stroke);
              }
            }

            break;
          }

          // Reached when the rectangle test above fails; the element is drawn as a handle of size
          // 7.
          ShapeRenderer.paintHandle(drawer, element, 7);
          break;

        case 3:
          state.drawBox((Line3DShape)element);
          break;

        case 6:
          paintEllipseShape((EllipseShape)element, drawer);
          break;

        // Later 3D cases read state.projector, so this box element must come before them in the
        // list.
        case 7: // sets up the box transformation

          // Resets the shared projector for the 3D elements that follow. The projector is rebuilt
          // on every type 7 element, and nothing is drawn for the element itself.
          if (state.graphics != null && ((BoxShape)element).position != null) {

            if (state.projector == null) { // created once
              state.projector = new Transform3D();
            }

            state.projector.reset();
            state.faceOrder = ((BoxShape)element).depth;
            state.shade = ((GradientStyle)context.getOptions(6)).quality;

            RotationStyle rotationStyle = (RotationStyle)context.getOptions(24);

            // When bit 0x80 of the depth flags is clear, the model is first shifted by half its
            // extent. For example, a position of (10, 4, 6) moves by (-5, -2, -3), centring it on
            // the origin before rotation.
            if ((state.faceOrder & 0x80) == 0) {
              state.projector.translate(

                -((BoxShape)element).position.coordX / 2f,
                -((BoxShape)element).position.coordY / 2f,
                -((BoxShape)element).position.coordZ / 2f
              );
            }

            // The start angle is offset by 180 and wrapped into 0..359. A start of 200 gives 380,
            // stored as 20.
            m = rotationStyle.getStartAngle() + 180;

            if (m >= 360) {
              m -= 360;
            }

            state.projector.rotateY((double)m);
            // The end angle turns the box about its vertical axis, which mixes the X and Z rows.
            state.projector.rotateZ((double)rotationStyle.getEndAngle());
            state.projector.setOffset(rotationStyle.getOffset());

            // The width setting is a percentage, so 150 scales the model by 1.5.
            float scale = rotationStyle.getWidth() / 100.0f;

            state.projector.scaleUniform(scale);

            // The rotated model is centred on the box bounds, using integer halves: a bounds width
            // of 101 adds 50.
            state.projector.translate(
              ((BoxShape)element).bounds.x + ((BoxShape)element).bounds.width / 2,
              ((BoxShape)element).bounds.y + ((BoxShape)element).bounds.height / 2,
              0f
            );

            // Bit 0x08 of the same depth flags selects translucent drawing for the later 3D faces.
            state.translucent = (state.faceOrder & 0x08) != 0;
          }

          break;

        case 9: // patch

          // In the normal pass, an owned patch whose isUnmarked() is true is recorded as
          // lastMarkable and its faces are still drawn. At i == n it is drawn as a handle only. In
          // the on-screen pass it is drawn as a handle and skips its faces.
          if (element.owner != null && element.isUnmarked()) {

            if (i != n && !isMarked) {
              lastMarkable = element;
            }
            else {
              ShapeRenderer.paintHandle(drawer, element, 7);

              if (isMarked) {
                break;
              }
            }
          }

          if (i < n) {
            state.drawFaces((PatchShape)element);
          }

          break;

        case 10:
          paintLineShape((LineShape)element, drawer);
          break;

        case 11: // line between two 3D points

          if (((StyledShape)element).thickness >= 1) {
            SegmentShape line3D = (SegmentShape)element;

            // Both ends are packed as x, y, z triples into points and projected in place;
            // afterwards indices 0, 1 and 3, 4 hold the screen coordinates.
            state.points[0] = line3D.start.coordX;
            state.points[1] = line3D.start.coordY;
            state.points[2] = line3D.start.coordZ;
            state.points[3] = line3D.end.coordX;
            state.points[4] = line3D.end.coordY;
            state.points[5] = line3D.end.coordZ;
            state.projector.transformPoints(state.points, 2);

            // The segment is skipped when both ends are the same Point3 object, leaving only the
            // start dot.
            if (line3D.start != line3D.end) {
              ShapeRenderer.paintLine(state.graphics, line3D, (int)state.points[0], (int)state.points[1], (int)state.points[3], (int)state.points[4]);
            }

            // Point at the start, sized by the scale of the transformation.

            if (line3D.fillColor != null) {
              // The dot grows with the projection scale and is capped at 6 pixels. If
              // scaleValue(4) returns 2.5, size is 5 and the oval starts 2 pixels before the
              // rounded centre.
              int size = 3 + (int)state.projector.scaleValue(4.0f);

              if (size > 6) {
                size = 6;
              }

              state.graphics.setColor(line3D.fillColor);
              state.graphics.fillOval((int)(state.points[0] + 0.5f - size / 2), (int)(state.points[1] + 0.5f - size / 2), size, size);
            }
          }

          break;

        case 12:
          ShapeRenderer.paintDiagram((TextShape)element, drawer, isMarking);
          break;

        case 14:
          ShapeRenderer.paintChain((PolygonShape)element, drawer, isMarking);
          break;

        case 17:
          ShapeRenderer.paintPolyline((CurveShape)element, drawer, isMarking);
          break;

        case 20: {

          state.points[0] = ((Point3)null).coordX;
          state.points[1] = ((Point3)null).coordY;
          state.points[2] = ((Point3)null).coordZ;

          float radius = state.projector.scaleValue(0.0f);

          state.projector.transformPoints(state.points, 1);
          ShapeRenderer.paintEllipse(state.graphics, (PlainShape)element, (int)(state.points[0] - radius), (int)(state.points[1] - radius), (int)(radius * 2.0f), (int)(radius * 2.0f));

          break;
        }

        case 21:
          ShapeRenderer.paintNode(drawer, (PointShape)element, ((PointShape)element).order, ((PointShape)element).size, null, null);
          break;

        case 23:
          ShapeRenderer.paintText((LabelShape)element, drawer);
          break;

        case 24: // point label at a projected 3D anchor

          state.points[0] = ((PointLabelShape)element).anchor.coordX;
          state.points[1] = ((PointLabelShape)element).anchor.coordY;
          state.points[2] = ((PointLabelShape)element).anchor.coordZ;
          state.projector.transformPoints(state.points, 1);

          ((PointLabelShape)element).bounds.x = (int)state.points[0];
          ((PointLabelShape)element).bounds.y = (int)state.points[1];

          if (((PointLabelShape)element).index >= 0 && state.sideFlags != 0) {
            int bitFlag, sideFlag, alignFlag, marginFlag;
            boolean extendRect;

            // The side flags hold 6 bits per corner: the side in the lower
            // 3 bits, the alignment in the upper 3 bits.

            m = ((PointLabelShape)element).index & 7;
            // Indices 0 to 2 and 3 to 5 share the same three flag groups. For example, index 4
            // gives m = 4 and group 1, so side bits are read at shift 6 and alignment bits at
            // shift 9, two bits each.
            bitFlag = m % 3;
            sideFlag = state.sideFlags >> bitFlag * 6 & 3;
            extendRect = (((PointLabelShape)element).index & 0x10) != 0;

            // Bit 0x10 of the index turns a non-zero side into 8. Its low two bits are 0, so
            // setSide receives 0 and the side is expressed through the margin below instead.
            if (extendRect && sideFlag != 0) {
              sideFlag = 8;
            }

            ((PointLabelShape)element).textStyle.setSide(sideFlag & 3);
            alignFlag = state.sideFlags >> bitFlag * 6 + 3 & 3;

            // For indices 3 to 5 the alignment is mirrored: 2 becomes 1, and any other value,
            // including 0, becomes 2.
            if (m > 2) {
              alignFlag = alignFlag == 2 ? 1 : 2;
            }

            marginFlag = 0;

            if (sideFlag == 8) {
              marginFlag = alignFlag == 2 ? 1 : 2;
              alignFlag = 0;
            }

            // Unless preserveLabelAlign is set, a label with a side moves its alignment into the
            // vertical margin with 1 and 2 swapped. For example, side 1 with alignment 2 ends with
            // horizontal 0 and vertical 1.
            if (!ChartDefaults.preserveLabelAlign && (sideFlag & 3) > 0) {
              marginFlag = alignFlag;

              if (alignFlag != 0) {
                marginFlag = 3 - marginFlag;
              }

              alignFlag = 0;
            }

            ((PointLabelShape)element).textStyle.setHorizontalAlign(alignFlag);
            ((PointLabelShape)element).textStyle.setVerticalAlign(marginFlag);
          }

          // Projected labels draw on state.graphics, the graphics set at the top of this call.
          ShapeRenderer.paintText((PointLabelShape)element, state.graphics);
          break;

        case 28:
          state.drawArc((PathElement)element);
          break;

        case 29:
          ShapeRenderer.paintImage((ImageShape)element, drawer);
          break;

        default:
          break;
      }

      // In marking mode only one element is drawn.

      if (isMarking) {
        return;
      }
    }
  }

  private static void paintEllipseShape(EllipseShape ellipse, Graphics drawer) {
    ShapeRenderer.paintEllipse(drawer, ellipse, ellipse.origin.x, ellipse.origin.y, ellipse.size.x, ellipse.size.y);
  }

  private static void paintLineShape(LineShape line, Graphics drawer) {
    ShapeRenderer.paintLine(drawer, line, line.start.x, line.start.y, line.end.x, line.end.y);
  }

  /**
   * Draws a single label on the given graphics without buffering or marking; a null label draws
   * nothing.
   */
  public static void drawElement(Graphics drawer, LabelShape label) {

    if (label != null) {
      ShapeRenderer.paintText(label, drawer);
    }
  }
}

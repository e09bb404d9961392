/*
 * Computes and paints a connector between two graphical elements as three straight segments: start
 * point pf, bend p1, bend p2, end point pt. A filled arrowhead sits on the last segment, and an
 * optional text label is drawn. paintOn reads both elements' bounds, compares them against a
 * 15-pixel margin and hands control to one layout routine, which writes the four shared Point
 * fields. Each routine asks the elements which sides already carry a line (lineAtSide) and marks
 * the sides it uses (setLineAtSide), so one pipe's route depends on the pipes painted before it
 * and on whatever clears those marks. The points are reused and overwritten on every paint.
 */
package br.usp.ime.coed.view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

/**
 * Holds both endpoint elements, the drawing style fixed at construction, and four scratch points
 * that are recomputed on each paintOn call.
 */
public class Pipe {
  /**
   * Pixel margin: a gap between bounds must exceed it before a side-by-side or above-below layout
   * is picked, and some routes are offset outward by it.
   */
  private static final int delta = 15;
  private Color labelColor = Color.black;
  private Color lineColor;
  private int arrowLength;
  private int arrowWidth;
  private String labelName;
  /**
   * Built once in the constructor from the dashed flag and reused on every paint.
   */
  private Stroke stroke;
  private boolean dashed;
  /**
   * Start point on the source element's edge; the polyline is drawn in the order pf, p1, p2, pt.
   */
  private Point pf;
  /**
   * End point on the target element's edge, where the arrow tip goes.
   */
  private Point pt;
  /**
   * Bend next to pf; the layout routines set p1 and p2 so that each segment is horizontal or
   * vertical.
   */
  private Point p1;
  private Point p2;
  private GraphicalElement from, to;

  /**
   * Solid-line variant of the full constructor.
   */
  public Pipe(GraphicalElement from, GraphicalElement to, String name, Color color, int arrowWidth, int arrowLength) {
    this(from, to, name, color, false, arrowWidth, arrowLength);
  }

  /**
   * Takes colour, dash and arrow size from the format and uses an empty label, so drawLabel still
   * runs and draws an empty string.
   */
  public Pipe(GraphicalElement from, GraphicalElement to, PipeFormat pipeFormat) {
    this(from, to, "", pipeFormat.getLineColor(), pipeFormat.isDashed(), pipeFormat.getArrowWidth(), pipeFormat.getArrowLength());
  }

  public Pipe(GraphicalElement from, GraphicalElement to, String labelName, Color lineColor, boolean dashed, int arrowWidth, int arrowLength) {
    this.lineColor = lineColor;
    this.arrowLength = arrowLength;
    this.arrowWidth = arrowWidth;
    this.from = from;
    this.to = to;
    this.labelName = labelName;
    this.dashed = dashed;
    pf = new Point();
    pt = new Point();
    p1 = new Point();
    p2 = new Point();
    // Both strokes are 2 pixels wide with round caps; the dashed one repeats 8 pixels drawn and 4
    // pixels blank, starting at phase 0.
    if (dashed) {
      stroke = new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL, 10f, new float[]{8, 4}, 0f);
    } else {
      stroke = new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL);
    }
  }

  /**
   * Chooses a route by testing, in order: horizontal separation, partial horizontal overlap,
   * vertical separation, partial vertical overlap, and finally full overlap. Example: if from
   * spans x 0..100 and to spans x 130..230, then 100 < 130 - 15 and calculatePoints runs. If to
   * instead spans x 110..230, the first two tests fail and 100 < 170 - 15 picks
   * calculateHPartiallyJoined.
   */
  void paintOn(Graphics2D g) {
    Rectangle2D rFrom = from.getBounds();
    Rectangle2D rTo = to.getBounds();

    if (rFrom.getMaxX() < (rTo.getMinX() - delta)) {
      calculatePoints(pf, pt, from, to);
    } else if (rFrom.getMinX() > (rTo.getMaxX() + delta)) {
      // Swapped arguments let calculatePoints always treat its first element as the left one; its
      // parameter pf then refers to the field pt.
      calculatePoints(pt, pf, to, from);
    } else if (rFrom.getMaxX() < (rTo.getCenterX() - delta)) {
      calculateHPartiallyJoined(pf, pt, from, to);
    } else if (rFrom.getMinX() > (rTo.getCenterX() + delta)) {
      calculateHPartiallyJoined(pt, pf, to, from);
    } else if (rFrom.getMaxY() < (rTo.getMinY() - delta)) {
      calculateHorizontallyJoined(pt, pf, to, from);
    } else if (rFrom.getMinY() > rTo.getMaxY() + delta) {
      calculateHorizontallyJoined(pf, pt, from, to);
    } else if (rFrom.getMaxY() < (rTo.getCenterY() - delta)) {
      calculateVPartiallyJoined(pt, pf, to, from);
    } else if (rFrom.getMinY() > rTo.getCenterY() + delta) {
      calculateVPartiallyJoined(pf, pt, from, to);
    } else {
      // Bounds overlap on both axes within the margin, so both ends go on one shared side.
      calculateJoined(pf, pt, rFrom, rTo);
    }

    g.setColor(getLineColor());
    // Saved and put back after drawing so the pipe's stroke does not carry into later painting on
    // the same Graphics2D; the colour set above is not restored.
    Stroke originalStroke = g.getStroke();
    g.setStroke(stroke);
    // When the last segment is vertical and pt lies below p2, pt is pulled up 20 pixels and the
    // horizontal middle segment up 10. Example: p2.y 60 and pt.y 100 become 50 and 80, and p1.y is
    // set to 50.
    if (p2.x == pt.x && pt.y > p2.y) {
      pt.y = (pt.y - 20);
      p2.y = p2.y - 10;
      p1.y = p2.y;
    }
    // Same adjustment at the start, when the first segment is vertical and pf lies below p1.
    if (p1.x == pf.x && pf.y > p1.y) {
      pf.y = (pf.y - 20);
      p1.y = p1.y - 10;
      p2.y = p1.y;
    }
    g.drawLine(pf.x, pf.y, p1.x, p1.y);
    g.drawLine(p1.x, p1.y, p2.x, p2.y);
    g.drawLine(p2.x, p2.y, pt.x, pt.y);
    // The head is aimed along the last segment, so its tip lands on the possibly shortened pt.
    drawArrow(g, p2, pt);
    g.setStroke(originalStroke);
    // A null label skips drawing; drawLabel repeats this check for callers outside this method.
    if (labelName != null) {
      drawLabel(g);
    }
  }

  /**
   * Fallback for overlapping elements. It takes the first side free on both elements in the order
   * left, right, top, and otherwise uses bottom without checking it, then marks that side on both.
   * The two ends sit 3 pixels inside opposite corners of that side, and p1 and p2 are pushed 20
   * pixels outward, giving a bracket shape. Sides are checked and marked on the fields from and to
   * even when a caller passes other bounds. Example for left: rFrom minY 50 and rTo minY 80 give
   * pf.y 53 and pt.y maxY(rTo) - 3, with p1.x = pf.x - 20.
   */
  private void calculateJoined(Point pf, Point pt, Rectangle2D rFrom, Rectangle2D rTo) {
    int deltaX, deltaY;
    if (!from.lineAtSide(GraphicalElement.LEFT) && !to.lineAtSide(GraphicalElement.LEFT)) {
      pf.x = minX(rFrom);
      pt.x = minX(rTo);
      deltaX = -20;
      deltaY = 0;
      if (rFrom.getMinY() < rTo.getMinY()) {
        pf.y = minY(rFrom) + 3;
        pt.y = maxY(rTo) - 3;
      } else {
        pf.y = maxY(rFrom) - 3;
        pt.y = minY(rTo) + 3;
      }

      from.setLineAtSide(GraphicalElement.LEFT);
      to.setLineAtSide(GraphicalElement.LEFT);
    } else if (!from.lineAtSide(GraphicalElement.RIGHT) && !to.lineAtSide(GraphicalElement.RIGHT)) {
      pf.x = maxX(rFrom);
      pt.x = maxX(rTo);
      deltaX = 20;
      deltaY = 0;
      if (rFrom.getMinY() < rTo.getMinY()) {
        pf.y = minY(rFrom) + 3;
        pt.y = maxY(rTo) - 3;
      } else {
        pf.y = maxY(rFrom) - 3;
        pt.y = minY(rTo) + 3;
      }

      from.setLineAtSide(GraphicalElement.RIGHT);
      to.setLineAtSide(GraphicalElement.RIGHT);
    } else if (!from.lineAtSide(GraphicalElement.TOP) && !to.lineAtSide(GraphicalElement.TOP)) {
      pf.y = minY(rFrom);
      pt.y = minY(rTo);
      deltaX = 0;
      deltaY = -20;
      if (rFrom.getMinX() < rTo.getMinX()) {
        pf.x = minX(rFrom) + 3;
        pt.x = maxX(rTo) - 3;
      } else {
        pf.x = maxX(rFrom) - 3;
        pt.x = minX(rTo) + 3;
      }

      from.setLineAtSide(GraphicalElement.TOP);
      to.setLineAtSide(GraphicalElement.TOP);
    } else {
      pf.y = maxY(rFrom);
      pt.y = maxY(rTo);
      deltaX = 0;
      deltaY = 20;
      if (rFrom.getMinX() < rTo.getMinX()) {
        pf.x = minX(rFrom) + 3;
        pt.x = maxX(rTo) - 3;
      } else {
        pf.x = maxX(rFrom) - 3;
        pt.x = minX(rTo) + 3;
      }

      from.setLineAtSide(GraphicalElement.BOTTOM);
      to.setLineAtSide(GraphicalElement.BOTTOM);
    }
    // this.pf and this.pt are the fields, so p1 stays beside the drawn start and p2 beside the
    // drawn end even when the caller passed the points swapped.
    p1.x = this.pf.x + deltaX;
    p2.x = this.pt.x + deltaX;
    p1.y = this.pf.y + deltaY;
    p2.y = this.pt.y + deltaY;
  }

  /**
   * Handles elements stacked vertically with a gap. The caller passes the lower element first, so
   * the default route runs from its top edge to the upper element's bottom edge, with a horizontal
   * middle segment halfway between. If those sides are taken it tries both right sides, then both
   * left sides. If all three checks fail, no point is written and the points left from the
   * previous paint are drawn again.
   */
  private void calculateHorizontallyJoined(Point pf, Point pt, GraphicalElement from, GraphicalElement to) {
    Rectangle2D rFrom = from.getBounds();
    Rectangle2D rTo = to.getBounds();

    if (!from.lineAtSide(GraphicalElement.TOP) && !to.lineAtSide(GraphicalElement.BOTTOM)) {
      pf.x = halfX(rFrom);
      pf.y = minY(rFrom);
      pt.x = halfX(rTo);
      pt.y = maxY(rTo);
      p1.x = this.pf.x;
      p2.x = this.pt.x;
      // Midway between the two facing edges. Example: rFrom.minY 200 and rTo.maxY 120 give 200 -
      // 40 = 160.
      p1.y = p2.y = (int) (rFrom.getMinY() - ((rFrom.getMinY() - rTo.getMaxY()) / 2));
      from.setLineAtSide(GraphicalElement.TOP);
      to.setLineAtSide(GraphicalElement.BOTTOM);
    } else if (!from.lineAtSide(GraphicalElement.RIGHT) && !to.lineAtSide(GraphicalElement.RIGHT)) {
      pf.x = maxX(rFrom);
      pf.y = halfY(rFrom);
      pt.x = maxX(rTo);
      pt.y = halfY(rTo);
      p1.y = this.pf.y;
      p2.y = this.pt.y;
      // The vertical segment runs 15 pixels right of the further-right edge so it clears both
      // elements.
      p1.x = p2.x = Math.max(pf.x, pt.x) + delta;
      from.setLineAtSide(GraphicalElement.RIGHT);
      to.setLineAtSide(GraphicalElement.RIGHT);
    } else if (!from.lineAtSide(GraphicalElement.LEFT) && !to.lineAtSide(GraphicalElement.LEFT)) {
      pf.x = minX(rFrom);
      pf.y = halfY(rFrom);
      pt.x = minX(rTo);
      pt.y = halfY(rTo);
      p1.y = this.pf.y;
      p2.y = this.pt.y;
      p1.x = p2.x = Math.min(pf.x, pt.x) - delta;
      from.setLineAtSide(GraphicalElement.LEFT);
      to.setLineAtSide(GraphicalElement.LEFT);
    }
  }

  /**
   * Handles elements whose x ranges overlap only partly, with eFrom's nearer edge still clear of
   * eTo's centre. It first places eFrom above or below eTo's centre line and tries elbow routes.
   * If none fit, it compares top edges for offset elbows, then tries top-to-top, bottom-to-bottom
   * and finally calculateJoined, so every path writes the points. The done flag records whether an
   * earlier branch already wrote them.
   */
  private void calculateHPartiallyJoined(Point pf, Point pt, GraphicalElement eFrom, GraphicalElement eTo) {
    boolean done = false;
    Rectangle2D rFrom = eFrom.getBounds();
    Rectangle2D rTo = eTo.getBounds();
    // eFrom's bottom is more than 15 pixels above eTo's vertical centre, so an L from eFrom's
    // bottom into eTo's left side is possible.
    if (rFrom.getMaxY() < (rTo.getCenterY() - delta)) {
      if (!eFrom.lineAtSide(GraphicalElement.BOTTOM) && !eTo.lineAtSide(GraphicalElement.LEFT)) {
        pf.x = halfX(rFrom);
        pf.y = maxY(rFrom);
        pt.x = minX(rTo);
        pt.y = halfY(rTo);
        p2.x = p1.x = pf.x;
        p2.y = p1.y = pt.y;
        eFrom.setLineAtSide(GraphicalElement.BOTTOM);
        eTo.setLineAtSide(GraphicalElement.LEFT);
        done = true;
      } else if (!eFrom.lineAtSide(GraphicalElement.RIGHT) && !eTo.lineAtSide(GraphicalElement.TOP)) {
        pf.x = maxX(rFrom);
        pf.y = halfY(rFrom);
        pt.x = halfX(rTo);
        pt.y = minY(rTo);
        p1.x = p2.x = pt.x;
        p1.y = p2.y = pf.y;
        eFrom.setLineAtSide(GraphicalElement.RIGHT);
        eTo.setLineAtSide(GraphicalElement.TOP);
        done = true;
      } else if (!eFrom.lineAtSide(GraphicalElement.RIGHT) && !eTo.lineAtSide(GraphicalElement.RIGHT)) {
        pf.x = maxX(rFrom);
        pf.y = halfY(rFrom);
        pt.x = maxX(rTo);
        pt.y = minY(rTo);
        p1.y = this.pf.y;
        p2.y = this.pt.y;
        // Vertical segment 20 pixels right of eTo's right edge.
        p1.x = p2.x = pt.x + 20;
        eFrom.setLineAtSide(GraphicalElement.RIGHT);
        eTo.setLineAtSide(GraphicalElement.RIGHT);
        done = true;
      } else if (!eFrom.lineAtSide(GraphicalElement.LEFT) && !eTo.lineAtSide(GraphicalElement.LEFT)) {
        pf.x = minX(rFrom);
        pf.y = halfY(rFrom);
        pt.x = minX(rTo);
        pt.y = halfY(rTo);
        p1.y = this.pf.y;
        p2.y = this.pt.y;
        p1.x = p2.x = pf.x - 20;
        eFrom.setLineAtSide(GraphicalElement.LEFT);
        eTo.setLineAtSide(GraphicalElement.LEFT);
        done = true;
      }
    } else if (rFrom.getMinY() > (rTo.getCenterY() + delta)) {
      if (!eFrom.lineAtSide(GraphicalElement.TOP) && !eTo.lineAtSide(GraphicalElement.LEFT)) {
        pf.x = halfX(rFrom);
        pf.y = minY(rFrom);
        pt.x = minX(rTo);
        pt.y = halfY(rTo);
        p1.x = p2.x = pf.x;
        p1.y = p2.y = pt.y;
        eFrom.setLineAtSide(GraphicalElement.TOP);
        eTo.setLineAtSide(GraphicalElement.LEFT);
        done = true;
      } else if (!eFrom.lineAtSide(GraphicalElement.RIGHT) && !eTo.lineAtSide(GraphicalElement.BOTTOM)) {
        pf.x = maxX(rFrom);
        pf.y = halfY(rFrom);
        pt.x = halfX(rTo);
        pt.y = maxY(rTo);
        p1.x = p2.x = pt.x;
        p1.y = p2.y = pf.y;
        eFrom.setLineAtSide(GraphicalElement.RIGHT);
        eTo.setLineAtSide(GraphicalElement.BOTTOM);
        done = true;
      } else if (!eFrom.lineAtSide(GraphicalElement.RIGHT) && !eTo.lineAtSide(GraphicalElement.RIGHT)) {
        pf.x = maxX(rFrom);
        pf.y = halfY(rFrom);
        pt.x = maxX(rTo);
        pt.y = halfY(rTo);
        p1.y = this.pf.y;
        p2.y = this.pt.y;
        p1.x = p2.x = pt.x + 20;
        eFrom.setLineAtSide(GraphicalElement.RIGHT);
        eTo.setLineAtSide(GraphicalElement.RIGHT);
        done = true;
      } else if (!eFrom.lineAtSide(GraphicalElement.LEFT) && !eTo.lineAtSide(GraphicalElement.LEFT)) {
        pf.x = minX(rFrom);
        pf.y = halfY(rFrom);
        pt.x = minX(rTo);
        pt.y = halfY(rTo);
        p1.y = this.pf.y;
        p2.y = this.pt.y;
        p1.x = p2.x = pf.x - 20;
        eFrom.setLineAtSide(GraphicalElement.LEFT);
        eTo.setLineAtSide(GraphicalElement.LEFT);
        done = true;
      }
    }
    if (!done) {
      // Tops differ by at least 15 pixels; these elbows end 5 pixels inside a corner of eTo
      // instead of at the middle of its side.
      if (rFrom.getMinY() <= (rTo.getMinY() - delta)) {
        if (!eFrom.lineAtSide(GraphicalElement.BOTTOM) && !eTo.lineAtSide(GraphicalElement.LEFT)) {
          pf.x = halfX(rFrom);
          pf.y = maxY(rFrom);
          pt.x = minX(rTo);
          pt.y = maxY(rTo) - 5;
          p1.x = p2.x = pf.x;
          p1.y = p2.y = pt.y;
          eFrom.setLineAtSide(GraphicalElement.BOTTOM);
          eTo.setLineAtSide(GraphicalElement.LEFT);
          done = true;
        } else if (!eFrom.lineAtSide(GraphicalElement.RIGHT) && !eTo.lineAtSide(GraphicalElement.TOP)) {
          pf.x = maxX(rFrom);
          pf.y = minY(rFrom) + 5;
          pt.x = halfX(rTo);
          pt.y = minY(rTo);
          p1.x = p2.x = pt.x;
          p1.y = p2.y = pf.y;
          eFrom.setLineAtSide(GraphicalElement.RIGHT);
          eTo.setLineAtSide(GraphicalElement.TOP);
          done = true;
        }
      } else if (rTo.getMinY() <= (rFrom.getMinY() - delta)) {
        if (!eFrom.lineAtSide(GraphicalElement.TOP) && !eTo.lineAtSide(GraphicalElement.LEFT)) {
          pf.x = halfX(rFrom);
          pf.y = minY(rFrom);
          pt.x = minX(rTo);
          pt.y = minY(rTo) + 5;
          p1.x = p2.x = pf.x;
          p1.y = p2.y = pt.y;
          eFrom.setLineAtSide(GraphicalElement.TOP);
          eTo.setLineAtSide(GraphicalElement.LEFT);
          done = true;
        } else if (!eFrom.lineAtSide(GraphicalElement.RIGHT) && !eTo.lineAtSide(GraphicalElement.BOTTOM)) {
          pf.x = maxX(rFrom);
          pf.y = maxY(rFrom) - 5;
          pt.x = halfX(rTo);
          pt.y = maxY(rTo);
          p1.x = p2.x = pt.x;
          p1.y = p2.y = pf.y;
          eFrom.setLineAtSide(GraphicalElement.RIGHT);
          eTo.setLineAtSide(GraphicalElement.BOTTOM);
          done = true;
        }
      }
      if (!done) {
        if (!eFrom.lineAtSide(GraphicalElement.TOP) && !eTo.lineAtSide(GraphicalElement.TOP)) {
          pf.x = halfX(rFrom);
          pf.y = minY(rFrom);
          pt.x = halfX(rTo);
          pt.y = minY(rTo);
          p1.x = this.pf.x;
          p2.x = this.pt.x;
          // Horizontal segment 20 pixels above eFrom's top edge, not above the higher of the two.
          p1.y = p2.y = pf.y - 20;
          eFrom.setLineAtSide(GraphicalElement.TOP);
          eTo.setLineAtSide(GraphicalElement.TOP);
        } else if (!eFrom.lineAtSide(GraphicalElement.BOTTOM) && !eTo.lineAtSide(GraphicalElement.BOTTOM)) {
          pf.x = halfX(rFrom);
          pf.y = maxY(rFrom);
          pt.x = halfX(rTo);
          pt.y = maxY(rTo);
          p1.x = this.pf.x;
          p2.x = this.pt.x;
          // 20 pixels below eTo's bottom edge.
          p1.y = p2.y = pt.y + 20;
          eFrom.setLineAtSide(GraphicalElement.BOTTOM);
          eTo.setLineAtSide(GraphicalElement.BOTTOM);
        } else {
          // Receives the caller's point order but checks the pipe's from and to fields for free
          // sides.
          this.calculateJoined(pf, pt, rFrom, rTo);
        }
      }
    }
  }

  /**
   * Handles elements whose y ranges overlap only partly. The elbow routes use eFrom's top or a
   * side and eTo's side or bottom, chosen by which left edge is at least 15 pixels further left,
   * with the end offset 5 pixels in from a corner. Otherwise it uses both right sides, both left
   * sides, or calculateJoined.
   */
  private void calculateVPartiallyJoined(Point pf, Point pt, GraphicalElement eFrom, GraphicalElement eTo) {
    boolean done = false;
    Rectangle2D rFrom = eFrom.getBounds();
    Rectangle2D rTo = eTo.getBounds();
    if (rFrom.getMinX() <= (rTo.getMinX() - delta)) {
      if (!eFrom.lineAtSide(GraphicalElement.TOP) && !eTo.lineAtSide(GraphicalElement.LEFT)) {
        pf.x = minX(rFrom) + 5;
        pf.y = minY(rFrom);
        pt.x = minX(rTo);
        pt.y = halfY(rTo);
        p1.x = p2.x = pf.x;
        p1.y = p2.y = pt.y;
        eFrom.setLineAtSide(GraphicalElement.TOP);
        eTo.setLineAtSide(GraphicalElement.LEFT);
        done = true;
      } else if (!eFrom.lineAtSide(GraphicalElement.RIGHT) && !eTo.lineAtSide(GraphicalElement.BOTTOM)) {
        pf.x = maxX(rFrom);
        pf.y = halfY(rFrom);
        pt.x = maxX(rTo) - 5;
        pt.y = maxY(rTo);
        p1.x = p2.x = pt.x;
        p1.y = p2.y = pf.y;
        eFrom.setLineAtSide(GraphicalElement.RIGHT);
        eTo.setLineAtSide(GraphicalElement.BOTTOM);
        done = true;
      }
    } else if (rTo.getMinX() <= (rFrom.getMinX() - delta)) {
      if (!eFrom.lineAtSide(GraphicalElement.TOP) && !eTo.lineAtSide(GraphicalElement.RIGHT)) {
        pf.x = maxX(rFrom) - 5;
        pf.y = minY(rFrom);
        pt.x = maxX(rTo);
        pt.y = halfY(rTo);
        p1.x = p2.x = pf.x;
        p1.y = p2.y = pt.y;
        eFrom.setLineAtSide(GraphicalElement.TOP);
        eTo.setLineAtSide(GraphicalElement.RIGHT);
        done = true;
      } else if (!eFrom.lineAtSide(GraphicalElement.LEFT) && !eTo.lineAtSide(GraphicalElement.BOTTOM)) {
        pf.x = minX(rFrom);
        pf.y = halfY(rFrom);
        pt.x = minX(rTo) + 5;
        pt.y = maxY(rTo);
        p1.x = p2.x = pt.x;
        p1.y = p2.y = pf.y;
        eFrom.setLineAtSide(GraphicalElement.LEFT);
        eTo.setLineAtSide(GraphicalElement.BOTTOM);
        done = true;
      }
    }
    if (!done) {
      if (!eFrom.lineAtSide(GraphicalElement.RIGHT) && !eTo.lineAtSide(GraphicalElement.RIGHT)) {
        pf.x = maxX(rFrom);
        pf.y = halfY(rFrom);
        pt.x = maxX(rTo);
        pt.y = halfY(rTo);

        p1.y = this.pf.y;
        p2.y = this.pt.y;
        // Vertical segment 20 pixels beyond the further-right of the two right edges.
        p1.x = p2.x = Math.max(pf.x, pt.x) + 20;
        eFrom.setLineAtSide(GraphicalElement.RIGHT);
        eTo.setLineAtSide(GraphicalElement.RIGHT);
      } else if (!eFrom.lineAtSide(GraphicalElement.LEFT) && !eTo.lineAtSide(GraphicalElement.LEFT)) {
        pf.x = minX(rFrom);
        pf.y = halfY(rFrom);
        pt.x = minX(rTo);
        pt.y = halfY(rTo);

        p1.y = this.pf.y;
        p2.y = this.pt.y;
        // 20 pixels left of the further-left of the two left edges.
        p1.x = p2.x = Math.min(pf.x, pt.x) - 20;
        eFrom.setLineAtSide(GraphicalElement.LEFT);
        eTo.setLineAtSide(GraphicalElement.LEFT);
      } else {
        this.calculateJoined(pf, pt, rFrom, rTo);
      }
    }
  }

  /**
   * Handles the case where from lies entirely left of to, in the caller's order. Depending on
   * whether from is also above, below or level with to, it tries free side pairs in a fixed order.
   * Each group ends in an unconditional route, so all four points are always written.
   */
  private void calculatePoints(Point pf, Point pt, GraphicalElement from, GraphicalElement to) {
    Rectangle2D rFrom = from.getBounds();
    Rectangle2D rTo = to.getBounds();

    if (rFrom.getMaxY() < (rTo.getMinY() - delta)) {
      if (!from.lineAtSide(GraphicalElement.BOTTOM) && !to.lineAtSide(GraphicalElement.TOP)) {
        pf.x = halfX(rFrom);
        pf.y = maxY(rFrom);
        pt.x = halfX(rTo);
        pt.y = minY(rTo);
        p1.x = this.pf.x;
        p2.x = this.pt.x;
        // Halfway down the gap. Example: pf.y 100 and pt.y 160 give 130.
        p1.y = p2.y = pf.y + (int) ((pt.y - pf.y) / 2);
        from.setLineAtSide(GraphicalElement.BOTTOM);
        to.setLineAtSide(GraphicalElement.TOP);
      } else if (!from.lineAtSide(GraphicalElement.BOTTOM) && !to.lineAtSide(GraphicalElement.LEFT)) {
        pf.x = halfX(rFrom);
        pf.y = maxY(rFrom);
        pt.x = minX(rTo);
        pt.y = halfY(rTo);
        p2.x = p1.x = pf.x;
        p2.y = p1.y = pt.y;
        from.setLineAtSide(GraphicalElement.BOTTOM);
        to.setLineAtSide(GraphicalElement.LEFT);
      } else if (!from.lineAtSide(GraphicalElement.RIGHT) && !to.lineAtSide(GraphicalElement.TOP)) {
        pf.x = maxX(rFrom);
        pf.y = halfY(rFrom);
        pt.x = halfX(rTo);
        pt.y = minY(rTo);
        p1.x = p2.x = pt.x;
        p1.y = p2.y = pf.y;
        from.setLineAtSide(GraphicalElement.RIGHT);
        to.setLineAtSide(GraphicalElement.TOP);
      } else {
        // Last resort: marks the right and left sides even if already taken, and joins the facing
        // sides with a vertical segment halfway across.
        pf.x = maxX(rFrom);
        pf.y = halfY(rFrom);
        pt.x = minX(rTo);
        pt.y = halfY(rTo);
        p1.y = this.pf.y;
        p2.y = this.pt.y;
        // Example: pf.x 100 and pt.x 160 give 130.
        p1.x = p2.x = pf.x + Math.abs(pt.x - pf.x) / 2;
        from.setLineAtSide(GraphicalElement.RIGHT);
        to.setLineAtSide(GraphicalElement.LEFT);
      }
    } else if (rFrom.getMinY() > (rTo.getMaxY() + delta)) {
      if (!from.lineAtSide(GraphicalElement.TOP) && !to.lineAtSide(GraphicalElement.BOTTOM)) {
        pf.x = halfX(rFrom);
        pf.y = minY(rFrom);
        pt.x = halfX(rTo);
        pt.y = maxY(rTo);
        p1.x = this.pf.x;
        p2.x = this.pt.x;
        // Same midpoint written with min and abs, since here pf is below pt.
        p1.y = p2.y = (Math.abs(pt.y - pf.y) / 2) + Math.min(pf.y, pt.y);
        from.setLineAtSide(GraphicalElement.TOP);
        to.setLineAtSide(GraphicalElement.BOTTOM);
      } else if (!from.lineAtSide(GraphicalElement.TOP) && !to.lineAtSide(GraphicalElement.LEFT)) {
        pf.x = halfX(rFrom);
        pf.y = minY(rFrom);
        pt.x = minX(rTo);
        pt.y = halfY(rTo);
        p1.x = p2.x = pf.x;
        p1.y = p2.y = pt.y;
        from.setLineAtSide(GraphicalElement.TOP);
        to.setLineAtSide(GraphicalElement.LEFT);
      } else if (!from.lineAtSide(GraphicalElement.RIGHT) && !to.lineAtSide(GraphicalElement.BOTTOM)) {
        pf.x = maxX(rFrom);
        pf.y = halfY(rFrom);
        pt.x = halfX(rTo);
        pt.y = maxY(rTo);
        p1.x = p2.x = pt.x;
        p1.y = p2.y = pf.y;
        from.setLineAtSide(GraphicalElement.RIGHT);
        to.setLineAtSide(GraphicalElement.BOTTOM);
      } else {
        pf.x = maxX(rFrom);
        pf.y = halfY(rFrom);
        pt.x = minX(rTo);
        pt.y = halfY(rTo);
        p1.y = this.pf.y;
        p2.y = this.pt.y;
        p1.x = p2.x = pf.x + Math.abs(pt.x - pf.x) / 2;
        from.setLineAtSide(GraphicalElement.RIGHT);
        to.setLineAtSide(GraphicalElement.LEFT);
      }
    } else {
      // Vertically level: prefer the facing sides, then both tops, then both bottoms.
      if (!from.lineAtSide(GraphicalElement.RIGHT) && !to.lineAtSide(GraphicalElement.LEFT)) {
        pf.x = maxX(rFrom);
        pf.y = halfY(rFrom);
        pt.x = minX(rTo);
        pt.y = halfY(rTo);
        p1.y = this.pf.y;
        p2.y = this.pt.y;
        p1.x = p2.x = pf.x + (int) ((pt.x - pf.x) / 2);
        from.setLineAtSide(GraphicalElement.RIGHT);
        to.setLineAtSide(GraphicalElement.LEFT);
      } else if (!from.lineAtSide(GraphicalElement.TOP) && !to.lineAtSide(GraphicalElement.TOP)) {
        pf.x = halfX(rFrom);
        pf.y = minY(rFrom);
        pt.x = halfX(rTo);
        pt.y = minY(rTo);
        p1.x = this.pf.x;
        p2.x = this.pt.x;
        // 15 pixels above the higher top edge so the segment clears both elements.
        p1.y = p2.y = Math.min(pf.y, pt.y) - 15;
        from.setLineAtSide(GraphicalElement.TOP);
        to.setLineAtSide(GraphicalElement.TOP);
      } else {
        pf.x = halfX(rFrom);
        pf.y = maxY(rFrom);
        pt.x = halfX(rTo);
        pt.y = maxY(rTo);
        p1.x = this.pf.x;
        p2.x = this.pt.x;
        p1.y = p2.y = Math.max(pf.y, pt.y) + 15;
        from.setLineAtSide(GraphicalElement.BOTTOM);
        to.setLineAtSide(GraphicalElement.BOTTOM);
      }
    }
  }

  /**
   * Uses the arrow length and width fixed at construction.
   */
  private final void drawArrow(Graphics2D g1, Point p1, Point p2) {
    drawArrow(g1, p1, p2, arrowLength, arrowWidth);
  }

  /**
   * Fills a triangle whose tip is p2. The base centre lies l pixels back along the segment from
   * p1, and the two corners lie w pixels either side of it. Example: p1 (0,0), p2 (10,0), l 8, w 4
   * give cos 1, sin 0, base (2,0) and corners (2,-4) and (2,4). A zero-length segment draws
   * nothing, since it has no direction.
   */
  private final void drawArrow(Graphics2D g1, Point p1, Point p2, int l, int w) {
    float dx = p2.x - p1.x, dy = p2.y - p1.y;
    float D = (float) Math.sqrt(dx * dx + dy * dy);
    if (D != 0) {
      float sin = dy / D, cos = dx / D;
      // base of the arrow head, l pixels back from the tip
      int xb = (int) (p2.x - l * cos);
      int yb = (int) (p2.y - l * sin);
      int[] xpoints = {(int) (xb + w * sin), p2.x, (int) (xb - w * sin)};
      int[] ypoints = {(int) (yb - w * cos), p2.y, (int) (yb + w * cos)};
      g1.fillPolygon(xpoints, ypoints, 3);
    }
  }

  /**
   * Places the text at the midpoint of the two elements' positions, shifted 20 pixels left, with
   * negative results made positive by Math.abs. Example: x positions 100 and 300 give x 180.
   */
  void drawLabel(Graphics g1) {
    if (labelName != null) {
      g1.setColor(getLabelColor());
      int x = Math.abs(new Double((from.getX() + to.getX()) / 2 - 20).intValue());
      int y = Math.abs(new Double((from.getY() + to.getY()) / 2).intValue());
      g1.drawString(labelName, x, y);
    }
  }

  private Color getLabelColor() {
    return labelColor;
  }

  final Color getLineColor() {
    return lineColor;
  }

  /*
   * Returns the from.
   * @return GraphicalElement
   */
  public final GraphicalElement getFromDE() {
    return from;
  }

  /*
   * Returns the to.
   * @return GraphicalElement
   */
  public final GraphicalElement getToDE() {
    return to;
  }

  /**
   * Horizontal centre truncated to int. Example: minX 10.5 and width 5 give 13.
   */
  private final int halfX(Rectangle2D r) {
    return ((int) (r.getMinX() + (r.getWidth() / 2)));
  }

  private final int halfY(Rectangle2D r) {
    return ((int) (r.getMinY() + (r.getHeight() / 2)));
  }

  /**
   * These edge helpers truncate toward zero, so fractional bounds lose up to one pixel.
   */
  private final int minX(Rectangle2D r) {
    return (int) r.getMinX();
  }

  private final int minY(Rectangle2D r) {
    return (int) r.getMinY();
  }

  private final int maxX(Rectangle2D r) {
    return (int) r.getMaxX();
  }

  private final int maxY(Rectangle2D r) {
    return (int) r.getMaxY();
  }
}

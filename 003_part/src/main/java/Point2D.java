/**
 * A point in image coordinates. A point with a coordinate of -1 or below is not set.
 */
class Point2D {
	public double x = -1, y = -1;

	public Point2D() {
	}

	public Point2D(double x, double y) {
		set(x, y);
	}

	public void set(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public boolean isInitialized() {
		return x > -1 && y > -1;
	}

	public void reset() {
		x = y = -1;
	}

	public void translate(double dx, double dy) {
		x += dx;
		y += dy;
	}

	public double sqrDist(double px, double py) {
		return (x - px) * (x - px) + (y - py) * (y - py);
	}

	/** Distance to (px,py); an unset point is infinitely far away. */
	public double dist(double px, double py) {
		return isInitialized() ? Math.sqrt(sqrDist(px, py)) : Double.MAX_VALUE;
	}

	/** Widens xy = {minx, miny, maxx, maxy} to hold this point, if it is set. */
	public void cmpBoundingBox(double xy[]) {
		if (!isInitialized()) return;
		xy[0] = Math.min(xy[0], x);
		xy[1] = Math.min(xy[1], y);
		xy[2] = Math.max(xy[2], x);
		xy[3] = Math.max(xy[3], y);
	}
}

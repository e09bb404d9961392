/**
 * One key point: a pattern element with its centre and size, seen as the square (p1..p4) around
 * its circle, and its shape features. Feature 0 is the fill: the part of the circle that is
 * pattern.
 */
class Keypoint {
	double x, y, size;
	float[] descriptor;

	Keypoint(double x, double y, double size, float[] descriptor) {
		this.x = x;
		this.y = y;
		this.size = size;
		this.descriptor = descriptor;
	}

	Keypoint copy() {
		return new Keypoint(x, y, size, descriptor.clone());
	}

	Point2D getP1() {
		return new Point2D(x - size / 2, y - size / 2);
	}

	Point2D getP2() {
		return new Point2D(x + size / 2, y - size / 2);
	}

	Point2D getP3() {
		return new Point2D(x + size / 2, y + size / 2);
	}

	Point2D getP4() {
		return new Point2D(x - size / 2, y + size / 2);
	}

	float getDescriptor(int i) {
		return descriptor[i];
	}

	void translate(double dx, double dy) {
		x += dx;
		y += dy;
	}

	void cmpBoundingBox(double[] xy) {
		getP1().cmpBoundingBox(xy);
		getP3().cmpBoundingBox(xy);
	}
}

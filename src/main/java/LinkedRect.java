/**
 * Linked rectangle node with position, size and a count starting at 1, placed before n.
 */
public final class LinkedRect {
	public LinkedRect next;

	public int x;

	public int y;

	public int width;

	public int height;

	public int refCount;

	public LinkedRect(LinkedRect n, int x, int y, int w, int h) {

		next = n;
		this.x = x;
		this.y = y;

		width = w;
		height = h;

		refCount = 1;
	}
}

/*
 * Holds an integer rectangle as a corner plus width and height, with static tests for overlap and
 * point containment and a union that gives the bounding box of two rectangles.
 */
package unnamed;

public final class Rect
{
    public int x, y, width, height;

    public Rect()
    {
    }

    public Rect(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final boolean intersects(int otherX, int otherY, int otherWidth, int otherHeight)
    {
        return overlaps(otherX, otherY, otherWidth, otherHeight, this.x, this.y, width, height);
    }

    public static boolean overlaps(int x, int y, int width, int height,
        int otherX, int otherY, int otherWidth, int otherHeight)
    {
        // Edges are exclusive, so rectangles that only touch do not overlap; e.g. (0,0,10,10) and
        // (10,0,5,5) fail the first test.
        if (x + width <= otherX)
            return false;

        else if (x >= otherX + otherWidth)
            return false;

        else if (y + height <= otherY)
            return false;

        else if (y >= otherY + otherHeight)
            return false;

        else
            return true;
    }

    public static boolean contains(int pointX, int pointY, int x, int y, int width, int height)
    {
        // Unlike overlaps, both edges count as inside, so for (0,0,10,10) the point (10,10) is
        // contained.
        if (pointX >= x && pointY >= y && pointX <= x + width && pointY <= y + height)
            return true;
        return false;
    }

    public static Rect union(Rect a, Rect b)
    {
        // Builds the smallest rectangle covering both; e.g. (0,0,2,2) and (5,1,2,4) give
        // (0,0,7,5).
        int left = a.x;
        int top = a.y;
        int right = a.x + a.width;
        int bottom = a.y + a.height;
        if (b.x < left) left = b.x;
        if (b.y < top) top = b.y;
        if (b.x + b.width > right) right = b.x + b.width;
        if (b.y + b.height > bottom) bottom = b.y + b.height;
        return new Rect(left, top, right - left, bottom - top);
    }
}

/*
 * Moves and draws a shared set of balls on one Graphics surface. Each ball keeps its x velocity,
 * accelerates by g in y, and records its y once per elapsed second. initial must run before any
 * ball is built, because the constructor sizes yArray from area and draws at once.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Vector;

public class ball {

    /**
     * size2 is half the diameter, 5, so every oval and clear is centred on (x, y).
     */
    static int size = 10, size2 = size / 2;
    static Graphics graphics;       //    the surface every ball draws on
    static Dimension area;          //    a ball whose centre leaves it ends the motion
    static Vector balls = new Vector();

    Color color;
    double x, vx, y, vy, g;
    double ts;      //    time since the last whole second
    double yArray[];    //    Y at each whole second
    int count;

    static void initial(Graphics graphics, Dimension area) {
        ball.graphics = graphics;
        ball.area = area;
        balls.removeAllElements();
    }

    ball(Color color, double x, double vx, double y, double vy, double g) {
        this.color = color;
        this.g = g;
        yArray = new double[area.width / 10];
        balls.addElement(this);
        reset(x, vx, y, vy);
    }

    void reset(double x, double vx, double y, double vy) {
        this.x = x;
        this.vx = vx;
        this.y = y;
        this.vy = vy;
        ts = 0;
        count = 0;
        draw();
    }

    double X() {
        return x;
    }

    double Y() {
        return y;
    }

    double Y(int index) {
        // An index below count gives the y recorded at that second; any later index gives the
        // current y.
        return index < count ? yArray[index] : y;
    }

    void draw() {
        graphics.setColor(color);
        graphics.fillOval((int)x - size2, (int)y - size2, size, size);
    }

    //    moves every ball by the given seconds; true when a ball has left the area
    static boolean advanced(double delta) {
        boolean out = false;
        for (int i=0; i<balls.size(); i++) {
            ball b = (ball)balls.elementAt(i);
            // All old spots are cleared before any ball is redrawn, so erasing one ball cannot
            // wipe another's new drawing.
            graphics.clearRect((int)b.x - size2, (int)b.y - size2, size, size);
        }
        for (int i=0; i<balls.size(); i++) {
            ball b = (ball)balls.elementAt(i);
            b.x += b.vx * delta;
            // Uses vy from before this step's update, so the motion is exact for constant
            // acceleration: with vy -35, g 9.8 and delta 0.05, y changes by -1.75 + 0.01225.
            b.y += b.vy * delta + b.g * delta * delta / 2;
            b.vy += b.g * delta;
            b.ts += delta;
            if (b.ts > 1) {
                b.ts -= 1;
                b.yArray[b.count++] = b.y;
            }
            b.draw();
            if (b.x < 0 || b.x > area.width || b.y < 0 || b.y > area.height)
                out = true;
        }
        return out;
    }
}

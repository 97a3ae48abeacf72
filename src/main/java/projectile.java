/*
 * Runs an applet that animates five ball objects on an off-screen image and shows how their
 * positions relate at one-second marks. init builds the control panel, the buffer and the balls,
 * and reset redraws the scene from velX, velY and shotX. The Start button spawns a thread whose
 * run loop calls advanced with the elapsed seconds while holding the applet's lock. advanced
 * stores the simulated time once per second in timeArray, which drawRelation and mouseMove read to
 * draw arrows for a chosen mark. Dragging the shot ball before any thread exists moves it and
 * re-solves one velocity, and update copies the buffer below the control panel.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

public class projectile extends Applet implements Runnable {
        
    /**
     * Height reserved above the drawing for the control panel. The buffer is painted this far
     * down, and mouse y values are shifted back by it.
     */
    int yOffset = 40;
    
    TextField vxField, vyField, status;
    /**
     * time is the simulated seconds since start. ts counts up to one second and then drops by one,
     * so each whole second produces exactly one mark.
     */
    double time = 0, ts = 0;    //    ts is real time
    double timeArray[];
    boolean running = false;
    
    ball shot, greenStart, blueStart, greenLaunch, blueLaunch;
    double shotX = 12, startY = 12, shotVelocity = 0;
    double originX = 15, velX = 70, velY = -35, launchY;
    Color bgColor = Color.lightGray;
    String param;
    String labels[] = {"Reset","Start","Time","Vx","Vy"} ;
    Dimension area, offDimension;
    Image offImage;
    Graphics offGraphics;   // 각각 메모리에 놓여짐
    Graphics screenGraphics;    // 윈도우 - 스크린 구현
    
    Thread animThread;
    long startTime = 0, lastTime, delay = 50, delta;
    private int intTime = 0;
    int labelX, labelY;
    boolean dragging = false, rightClick = false;
    /**
     * Index into timeArray of the mark whose arrows are currently drawn in colour.
     */
    int selectedIndex = 1;
    
    public void init() {
        // Each label can be replaced by the applet parameter of the same name. action compares
        // button text against these entries, so a renamed button still works.
        for (int i=0; i<labels.length; i++)
            if ((param = getParameter(labels[i])) != null) {
                labels[i] = param;
            }
        setBackground(bgColor);

        Container panel = new Panel();
        panel.add( new Label( labels[ 3 ] ) );
        panel.add( vxField = new TextField( "" , 3 ) );
        panel.add( new Label( labels[ 4 ] ) );
        panel.add( vyField = new TextField( "" , 3 ) );
        panel.add( new Button( labels[ 0 ] ) );
        panel.add( new Button( labels[ 1 ] ) );
        panel.add( status = new TextField( "" , 25 ) );
        add( "North", panel );
        
        // The drawing area excludes the control panel strip. Because offGraphics is still null
        // here, the buffer is always created on this first pass.
        area = size();
        area.height -= yOffset;
        if (offGraphics == null || area.width != offDimension.width || area.height != offDimension.height) {
            offDimension = area;
            offImage = createImage(area.width,area.height);
            screenGraphics = getGraphics();
            offGraphics = offImage.getGraphics();
        }
        ball.initial(offGraphics, area);
        // There is one slot per 10 pixels of width; intTime must stay below this length or the
        // write in advanced() fails.
        timeArray = new double[area.width / 10];
        greenStart = new ball(Color.green, originX, velX, startY, 0, 0);
        blueStart = new ball(Color.blue, originX, velX, startY, 0, 9.8);
        // The lower start height sits 60 pixels above the bottom of the drawable area.
        launchY = (area.height - yOffset - 60);
        greenLaunch = new ball(Color.green, originX, velX, launchY, velY, 0);
        blueLaunch = new ball(Color.blue, originX, velX, launchY, velY, 9.8);
        // This places the shot where the aim line from (originX, launchY) with slope velY/velX
        // reaches startY. For example, with launchY 300, (12-300)*70/(-35) = 576, so shotX is 591.
        shotX = originX + (int)((startY - launchY) * velX / velY);
        shot = new ball(Color.blue, shotX, shotVelocity, startY, 0, 9.8);
        reset(true);
    }
    
    public boolean action(Event evt, Object param) {
        String label = (String)param;
        
        if (evt.target instanceof Button) {
            if (label.equals(labels[0])) {
                stop();
                reset(true);
            }
            else if (label.equals(labels[1])) {
                running = true;
                // If a thread already exists, this only zeroes the clocks; with running set, that
                // thread resumes advancing.
                start();    //    called once every start
            }
            return true;
        }
        if (evt.target instanceof TextField) {
            try {
                // Entries are truncated to whole numbers. On a NumberFormatException the old value
                // stays, but the scene is still reset.
                if (evt.target == vxField)
                    velX = (int)Double.valueOf(label).doubleValue();
                else if (evt.target == vyField)
                    velY = (int)Double.valueOf(label).doubleValue();
            }
            catch (NumberFormatException e) {
            }
            reset(true);
            return false;
        }
        
        return false;
    }
    
    String d2String(double value) {
        // Truncates toward zero to two decimals. For example, 3.14159 gives 314/100.0 = "3.14",
        // and 70 gives "70.0" after the suffix check.
        String s = String.valueOf((float)((int)(100 * value) / 100.0));
        if (s.indexOf(".") == -1)
            s += ".0";
        return s;
    }
    
    /**
     * Synchronized so a reset cannot interleave with advanced on the animation thread.
     */
    public synchronized void reset(boolean setBall) {
        clear();
        vxField.setText(d2String(velX));
        vyField.setText(d2String(velY));
        if (setBall) {
            // Recomputed because velX or velY may have changed since init.
            shotX = originX + (int)((startY - launchY) * velX / velY);
            shot.reset(shotX, shotVelocity, startY, 0);
            greenStart.reset(originX, velX, startY, 0);
            blueStart.reset(originX, velX, startY, 0);
            greenLaunch.reset(originX, velX, launchY, velY);
            blueLaunch.reset(originX, velX, launchY, velY);
        }
        offGraphics.setColor(Color.blue);
        // Draws a vertical marker just left of the balls, spanning from the top start height to
        // the launch height.
        offGraphics.drawLine((int)originX - ball.size2 - 1, (int)startY, (int)originX - ball.size2 - 1, (int)launchY);
        status.setText("x=" + shotX);
        // Restarts mark recording, so later marks overwrite earlier timeArray entries.
        intTime = 0;
        repaint();
    }
    
    public void start() {
        // The applet framework also calls this, so the clocks are zeroed even when no thread is
        // created.
        time = ts = 0;
        if (running && animThread == null) {
            lastTime = startTime = System.currentTimeMillis();
            animThread = new Thread(this);
            animThread.start();
        }
    }
    
    public void stop() {
        running = false;
        // Clearing the field makes the run loop's identity check fail, which ends the old thread.
        animThread = null;
    }
    
    public void run() {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        while (Thread.currentThread() == animThread) {
            // The elapsed time is measured from the previous pass, so sleep overshoot is still fed
            // into the simulation.
            delta = System.currentTimeMillis() - lastTime;
            synchronized (this) {
                if (running)
                    advanced(delta/1000.0);
            }
            lastTime += delta;
            try {
                // Each pass sleeps until delay milliseconds after the moment lastTime now names.
                Thread.sleep(Math.max(0, lastTime + delay - System.currentTimeMillis()));
            }
            catch (InterruptedException e) {
                break;
            }
        }
    }
    
    //    advances the simulation by the given seconds and redraws the time label
    void advanced(double delta) {
        time += delta;
        ts += delta;
        // Motion stops when the green launch ball reaches the top ball's height, when the shot is
        // no longer right of the top ball, or when ball.advanced reports true.
        if (greenLaunch.Y() <= greenStart.Y() || shot.X() <= greenStart.X() || ball.advanced(delta))
            running = false;
        if (ts > 1) {
            ts -= 1;
            timeArray[intTime] = time;
            intTime++;
            if (intTime > 1) {
                selectedIndex = intTime - 1;
                // Erases the arrows of the previous mark and draws the newest one.
                drawRelation(selectedIndex, intTime - 2);
            }
        }
        // Blanks only the small time-label box, not the whole buffer.
        offGraphics.clearRect(labelX = 5, labelY = (area.height - 30), 100, 15);
        offGraphics.setColor(Color.black);
        offGraphics.drawString(labels[2] + d2String(time), labelX, labelY + 15);
        repaint();
    }
    
    public boolean mouseDown(Event evt, int x, int y) {
        int offsetY = y - yOffset;
        if (offsetY < 0)
            return false;
        if (animThread != null) {
            // While a thread exists, a click toggles pause and reports the current time, the
            // horizontal distance and the blue-green vertical gap.
            running = !running;
            status.setText("t=" + d2String(time) + ",dx=" + d2String(time * velX) + ",dy=" + d2String(blueStart.Y() - greenStart.Y()));
        }
        else {
            // A drag only starts when the press lies within 10 pixels of the shot's centre, since
            // the squared distance must be under 100.
            if ((x - shotX) * (x - shotX) + (offsetY - startY) * (offsetY - startY) < 100) {
                dragging = true;
                // AWT reports Event.META_MASK for the right mouse button.
                if (evt.modifiers == Event.META_MASK)
                    rightClick = true;
            }
        }
        return true;
    }
    
    public boolean mouseDrag(Event evt, int x, int y) {
        if ((y - yOffset) < 0)
            return false;
        
        // A left drag keeps velX and solves velY, and a right drag keeps velY and solves velX, so
        // the aim line still meets startY at the new shotX. For example, with launchY 300 and
        // shotX 303, velY = 70*(-288)/288 = -70.
        if (dragging && x < (area.width - 20)) {
            shotX = x;
            if (rightClick)
                velX = velY * (shotX - originX) / (startY - launchY);
            else
                velY = velX * (startY - launchY) / (shotX - originX);
            reset(true);
        }

        return true;
    }
    
    public boolean mouseUp(Event evt,int x,int y) {
        if (dragging || (y - yOffset) >= 0) {
            dragging = false;
            rightClick = false; 
            return true;
        }
        return false;
    }
    
    public boolean mouseMove(Event evt, int x, int y) {
        // Maps the pointer x to a mark by dividing by velX. For example, if x-15+size2 is 150 and
        // velX is 70, then (int)(150/70)-1 gives 1.
        int index = (int)((x - originX + ball.size2) / velX) - 1;
        // Moves are ignored while running, outside the recorded marks, or on the mark that is
        // already shown.
        if (running || index <= -1 || index >= intTime || selectedIndex == index)
            return true;
        drawRelation(index, selectedIndex);
        selectedIndex = index;
        repaint();
        return true;
    }
    
    void drawRelation(int newIndex, int oldIndex) {
        //    old ( Color.lightGray )
        int lastGreenLineX = (int)shotX + ball.size + 1;
        // The horizontal distance covered by the recorded time, pulled in by 2 pixels.
        int dx = (int)(velX * timeArray[ oldIndex ]) - 2;
        // Repainting the old arrows in the background colour erases them before the new ones are
        // drawn.
        offGraphics.setColor(bgColor);
        int y, tempY;
        offGraphics.drawLine(lastGreenLineX, (int)startY, lastGreenLineX, y = (int)shot.Y(oldIndex));
        // The two short diagonals meet at the lower tip, which makes a downward arrowhead.
        offGraphics.drawLine(lastGreenLineX, y, lastGreenLineX - 3, y-3);
        offGraphics.drawLine(lastGreenLineX, y, lastGreenLineX + 3, y-3);
        
        //    vx
        int lastVX = (int)originX - ball.size2;
        offGraphics.drawLine(lastVX, y, lastVX + dx, y);
        //    green x
        int bottomY;
        offGraphics.drawLine(lastVX, bottomY = (int)blueLaunch.Y(oldIndex), lastVX + dx, bottomY);
        int lastBlueLineX = lastVX + dx;
        offGraphics.drawLine(lastBlueLineX, (int)greenStart.Y(oldIndex), lastBlueLineX, tempY = (int)blueStart.Y(oldIndex));
        offGraphics.drawLine(lastBlueLineX, tempY, lastBlueLineX - 3, tempY - 3);
        offGraphics.drawLine(lastBlueLineX, tempY, lastBlueLineX + 3, tempY - 3);
        // The second arrow sits 7 pixels further right and spans the green and blue launch balls.
        offGraphics.drawLine(lastBlueLineX + 7, (int)greenLaunch.Y(oldIndex), lastBlueLineX + 7, tempY = (int)blueLaunch.Y(oldIndex));
        offGraphics.drawLine(lastBlueLineX + 7, tempY, lastBlueLineX + 7 - 3, tempY - 3);
        offGraphics.drawLine(lastBlueLineX + 7, tempY, lastBlueLineX + 7 + 3, tempY - 3);
        
        //    new ( signature color )
        int newGreenLineX = (int)shotX + ball.size + 1;
        dx = (int)(velX * timeArray[ newIndex ]) - 2;
        offGraphics.setColor(Color.red);
        offGraphics.drawLine(newGreenLineX, (int)startY, newGreenLineX, y = (int)shot.Y(newIndex));
        offGraphics.drawLine(newGreenLineX, y, newGreenLineX - 3, y-3);
        offGraphics.drawLine(newGreenLineX, y, newGreenLineX + 3, y-3);
        //    vx
        offGraphics.setColor(Color.green);
        int newVX = (int)originX - ball.size2;
        offGraphics.drawLine(newVX , y , newVX  + dx, y );
        //    green x
        offGraphics.drawLine( newVX      , bottomY = (int)blueLaunch.Y( newIndex ) , newVX + dx , bottomY );
        offGraphics.setColor(Color.red);
        int newBlueLineX = newVX + dx;
        offGraphics.drawLine(newBlueLineX, (int)greenStart.Y(newIndex), newBlueLineX, tempY = (int)blueStart.Y(newIndex));
        offGraphics.drawLine(newBlueLineX, tempY, newBlueLineX - 3, tempY - 3);
        offGraphics.drawLine(newBlueLineX, tempY, newBlueLineX + 3, tempY - 3);
        // Reports the selected mark's time, horizontal distance and the vertical gap between the
        // blue and green top balls.
        status.setText("t=" + d2String(timeArray[newIndex]) + ",dx=" + d2String(timeArray[newIndex] * velX) + ",dy=" + d2String(blueStart.Y(newIndex) - greenStart.Y(newIndex)));
        offGraphics.drawLine(newBlueLineX + 7, (int)greenLaunch.Y(newIndex), newBlueLineX + 7, tempY = (int)blueLaunch.Y(newIndex));
        offGraphics.drawLine(newBlueLineX + 7, tempY, newBlueLineX + 7 - 3, tempY - 3);
        offGraphics.drawLine(newBlueLineX + 7, tempY, newBlueLineX + 7 + 3, tempY - 3);
    }
    
    void clear() {
        if (offGraphics != null) {
            offGraphics.setColor(bgColor);
            offGraphics.fillRect(0, 0, area.width, area.height);
            offGraphics.setColor(Color.black);
            // The border excludes yOffset again, even though area.height was already reduced by
            // it.
            offGraphics.drawRect(0, 0, area.width - 1, area.height -1 - yOffset);
        }
    }
    
    public void paint(Graphics g) {
        update(g);
    }
    
    public void update(Graphics g) {
        // Overriding update skips the default background erase, which avoids flicker.
        g.drawImage(offImage, 0, yOffset, this);
    }
    
}

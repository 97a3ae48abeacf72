/*
 * Opens the program through projectileFrame with name=value arguments and reads its control row,
 * status text and offscreen image. Buttons and fields are driven by ActionEvents, and the mouse
 * through projectile's handlers. Timed tests poll the animation clock, while the last tests step
 * advanced directly. After each test the window is closed so the animation thread ends.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.lang.management.ManagementFactory;
import org.junit.After;
import org.junit.Test;

// The jobs of ../shared/JOBS.md, each started as the program starts (projectileFrame) and driven
// through projectile's own handlers.
public class projectileTest {

    projectileFrame frame;
    projectile app;

    /**
     * The frame constructor runs init and start before returning, so app is live at once.
     */
    void open(String... args) {
        frame = new projectileFrame(args);
        app = frame.applet;
    }

    @After
    public void close() {
        // The first test closes the window itself, so a second close is skipped.
        if (frame != null && frame.isDisplayable())
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
    }

    /**
     * The row's children run label, field, label, field, Reset, Start, status, left to right.
     */
    Component[] row() {
        return ((Container)app.getComponent(0)).getComponents();
    }

    String text(Component c) {
        // Anything not a Label or Button is cast to TextField, so only these three kinds may be
        // passed.
        return c instanceof Label ? ((Label)c).getText() : c instanceof Button ? ((Button)c).getLabel() : ((TextField)c).getText();
    }

    //    a click on a button or Enter in a field, as AWT delivers it
    void fire(Component c, String text) {
        // The text is set before the event so that the handler reads the typed value.
        if (c instanceof TextField)
            ((TextField)c).setText(text);
        c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, text));
    }

    void press(String label) {
        for (Component c : row())
            if (c instanceof Button && text(c).equals(label)) {
                fire(c, label);
                return;
            }
        // Reached when no button carries the label, as happens once a parameter renames it.
        fail("no button " + label);
    }

    Event mouse(int id, int x, int y, int modifiers) {
        return new Event(app, 0, id, x, y, 0, modifiers);
    }

    void waitUntil(double time) throws InterruptedException {
        // Polls every 20 ms, at most 500 times (10 s), and returns early when the motion stops or
        // the clock reaches time; it never fails by itself.
        for (int i=0; i<500 && app.running && app.time < time; i++)
            Thread.sleep(20);
    }

    void waitStopped() throws InterruptedException {
        // With no time limit, only a stop or the 10 s cap ends the wait, and the assertion tells
        // the two apart.
        waitUntil(Double.MAX_VALUE);
        assertFalse("the motion stopped by itself", app.running);
    }

    //    t, dx and dy of the status, checked against DX = 70 T and DY = 4.9 T^2 (two decimals, cut)
    double statusTime() {
        // Splitting on "t=", ",dx=" and ",dy=" leaves an empty first piece, then t, dx and dy.
        // Since t is cut to two decimals, dx may be off by velX·0.01, 0.7 for Vx 70, plus 0.01.
        String s[] = app.status.getText().split("t=|,dx=|,dy=");
        double t = Double.parseDouble(s[1]);
        assertEquals(app.status.getText(), app.velX * t, Double.parseDouble(s[2]), app.velX * 0.01 + 0.01);
        assertEquals(app.status.getText(), 4.9 * t * t, Double.parseDouble(s[3]), 9.8 * t * 0.01 + 0.02);
        return t;
    }

    Color pixel(int x, int y) {
        // getRGB returns packed ARGB; Color(int) keeps only the RGB part.
        return new Color(((BufferedImage)app.offImage).getRGB(x, y));
    }

    void assertAt(ball b, double x, double y, double within) {
        assertEquals(x, b.X(), within);
        assertEquals(y, b.Y(), within);
    }

    @Test
    public void openShowsControlRowAndSceneAndClosingStops() {
        open();
        Component row[] = row();
        String texts[] = {"Vx", "70.0", "Vy", "-35.0", "Reset", "Start", "x=311.0"};
        assertEquals(texts.length, row.length);
        for (int i=0; i<texts.length; i++) {
            assertEquals(texts[i], text(row[i]));
            // The vertical centres must agree within 2 pixels.
            assertEquals("one line", row[0].getY() + row[0].getHeight() / 2, row[i].getY() + row[i].getHeight() / 2, 2);
        }
        assertEquals("the guide line", Color.blue, pixel(9, 80));
        assertAt(app.greenStart, 15, 12, 0);
        assertAt(app.blueStart, 15, 12, 0);
        assertAt(app.greenLaunch, 15, 160, 0);
        assertAt(app.blueLaunch, 15, 160, 0);
        // The launch gap of 148 closes at 35 per second in 4.23 s, and 15 + 70·4.23 ≈ 311.
        assertAt(app.shot, 311, 12, 0);

        press("Start");
        // Closing while the motion runs must clear running and drop the thread.
        frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        assertFalse(frame.isDisplayable());
        assertFalse(app.running);
        assertNull(app.animThread);
    }

    @Test
    public void parametersRenameTheLabelsAndTheButtonsWork() throws Exception {
        // The Time parameter shows only in labels[2], not in the row.
        open("Reset=Again", "Start=Go", "Time=Clock", "Vx=Across", "Vy=Down");
        assertEquals("Across", text(row()[0]));
        assertEquals("Down", text(row()[2]));
        assertEquals("Clock", app.labels[2]);
        press("Go");
        waitUntil(0.3);
        assertTrue(app.running);
        assertTrue(app.greenStart.X() > 15);
        press("Again");
        assertFalse(app.running);
        assertEquals("x=311.0", app.status.getText());
    }

    @Test
    public void startMovesAllBallsAndStopsAtTheMeeting() throws Exception {
        open();
        press("Start");
        // Once the clock passes 2.2 s, the status t is expected to be about 2.
        waitUntil(2.2);
        assertEquals(2.0, statusTime(), 0.1);
        waitStopped();
        // 148 / 35 = 4.23 s.
        assertEquals(4.23, app.time, 0.2);
        assertAt(app.blueLaunch, 311, 100, 8);
        assertAt(app.shot, 311, 100, 8);
        // greenLaunch stays on row 12 while it crosses to the meeting column.
        assertAt(app.greenLaunch, 311, 12, 8);
        assertEquals(4.0, statusTime(), 0.1);
        // Just right of the target's column, near the top.
        assertEquals("the mark of the target's fall", Color.red, pixel((int)app.shotX + ball.size + 1, 20));
        // The launch point is repainted with the background colour.
        assertEquals("the launched balls are not left behind", app.bgColor, pixel(15, 160));
    }

    @Test
    public void theClockSleepsBetweenSteps() throws Exception {
        open();
        press("Start");
        Thread.sleep(200);
        // CPU time is in nanoseconds; under 250 ms in one second means the thread is mostly
        // sleeping.
        long id = app.animThread.getId(), cpu = ManagementFactory.getThreadMXBean().getThreadCpuTime(id);
        Thread.sleep(1000);
        cpu = ManagementFactory.getThreadMXBean().getThreadCpuTime(id) - cpu;
        assertTrue("animation thread used " + cpu / 1000000 + " ms of a second", cpu < 250000000L);
    }

    @Test
    public void clickInSceneTogglesPauseButNotInTheStrip() throws Exception {
        open();
        press("Start");
        waitUntil(0.5);
        // A click at y 100 is in the scene, so it is handled and pauses the motion.
        assertTrue(app.mouseDown(mouse(Event.MOUSE_DOWN, 200, 100, 0), 200, 100));
        assertFalse(app.running);
        Thread.sleep(100);
        double x = app.greenStart.X();
        // Pausing writes the current time to the status.
        assertEquals(app.time, statusTime(), 0.1);
        Thread.sleep(300);
        assertEquals(x, app.greenStart.X(), 0);
        // A click at y 20 falls in the top strip: it is not handled and does not resume.
        assertFalse(app.mouseDown(mouse(Event.MOUSE_DOWN, 200, 20, 0), 200, 20));
        assertFalse(app.running);
        app.mouseDown(mouse(Event.MOUSE_DOWN, 200, 100, 0), 200, 100);
        Thread.sleep(300);
        assertTrue(app.running);
        assertTrue(app.greenStart.X() > x);
    }

    @Test
    public void resetPutsTheBallsBackAndStartRunsFromZero() throws Exception {
        open();
        press("Start");
        waitUntil(0.5);
        press("Reset");
        assertFalse(app.running);
        assertNull(app.animThread);
        assertEquals("x=311.0", app.status.getText());
        assertAt(app.blueLaunch, 15, 160, 4);
        assertAt(app.shot, 311, 12, 4);
        press("Start");
        waitUntil(0.2);
        assertTrue(app.running);
        // The 8-pixel margin covers the time between reading app.time and reading X.
        assertEquals(15 + 70 * app.time, app.greenStart.X(), 8);
    }

    @Test
    public void velocityFieldsReaimTheTarget() throws Exception {
        open();
        // The field keeps only the whole part, 35.0. The gap of 148 at 35 per second takes 4.23 s,
        // so x = 15 + 35·4.23 ≈ 163.
        fire(app.vxField, "35.7");
        assertEquals("35.0", app.vxField.getText());
        assertEquals("x=163.0", app.status.getText());
        fire(app.vyField, "-70");
        // At 70 per second the gap takes 2.11 s, and 15 + 35·2.11 ≈ 89.
        assertEquals("x=89.0", app.status.getText());
        assertAt(app.shot, 89, 12, 0);
        press("Start");
        waitStopped();
        assertEquals(2.11, app.time, 0.2);
        assertEquals(app.shot.Y(), app.blueLaunch.Y(), 5);
        assertEquals(89, app.blueLaunch.X(), 8);
    }

    @Test
    public void dragMovesTheTargetAlongItsRow() {
        open();
        // A drag to 400 gives t = 385 / 70 = 5.5 s, so Vy = -148 / 5.5 = -26.9.
        assertTrue(app.mouseDown(mouse(Event.MOUSE_DOWN, 311, 52, 0), 311, 52));
        app.mouseDrag(mouse(Event.MOUSE_DRAG, 400, 52, 0), 400, 52);
        assertEquals("-26.9", app.vyField.getText());
        assertTrue(app.status.getText(), app.status.getText().matches("x=(400|399)\\.0"));
        app.mouseDrag(mouse(Event.MOUSE_DRAG, 485, 52, 0), 485, 52);
        // The drag to 485 is refused, and the target stays at 400.
        assertEquals(400, app.shotX, 1);
        app.mouseUp(mouse(Event.MOUSE_UP, 485, 52, 0), 485, 52);

        int x = (int)app.shotX;
        app.mouseDown(mouse(Event.MOUSE_DOWN, x, 52, Event.META_MASK), x, 52);
        // With META the drag changes Vx and keeps Vy: t stays 5.5 s, so Vx = (200 - 15) / 5.5 =
        // 33.6.
        app.mouseDrag(mouse(Event.MOUSE_DRAG, 200, 52, Event.META_MASK), 200, 52);
        assertEquals("-26.9", app.vyField.getText());
        assertEquals(33.6, Double.parseDouble(app.vxField.getText()), 0.1);
        assertEquals(200, app.shot.X(), 1);
        app.mouseUp(mouse(Event.MOUSE_UP, 200, 52, Event.META_MASK), 200, 52);

        // A press away from the target does not grab it, so the drag moves nothing.
        app.mouseDown(mouse(Event.MOUSE_DOWN, 100, 52, 0), 100, 52);
        app.mouseDrag(mouse(Event.MOUSE_DRAG, 300, 52, 0), 300, 52);
        assertEquals(200, app.shot.X(), 1);
    }

    @Test
    public void hoverAfterTheMotionRedrawsThatSecond() throws Exception {
        open();
        press("Start");
        waitStopped();
        // x 90 is nearest 15 + 70·1 = 85, so second 1 is redrawn, and x 160 picks second 2. x 400
        // lies past the motion, which leaves the status unchanged.
        app.mouseMove(mouse(Event.MOUSE_MOVE, 90, 100, 0), 90, 100);
        assertEquals(1.0, statusTime(), 0.1);
        app.mouseMove(mouse(Event.MOUSE_MOVE, 160, 100, 0), 160, 100);
        assertEquals(2.0, statusTime(), 0.1);
        String status = app.status.getText();
        app.mouseMove(mouse(Event.MOUSE_MOVE, 400, 100, 0), 400, 100);
        assertEquals(status, app.status.getText());
    }

    //    the rules the motion rests on, stepped through projectile.advanced as its thread steps it

    int run() {
        // Runs on the test thread in 0.05 s steps until advanced clears running, with a cap of
        // 1000 steps (50 s), and returns the step count.
        app.running = true;
        int steps = 0;
        while (app.running && steps < 1000) {
            app.advanced(0.05);
            steps++;
        }
        return steps;
    }

    @Test
    public void motionStopsWhenABallLeavesTheScene() {
        open();
        //    the launched ball with gravity falls out at the bottom (7.0 s) before the meeting (7.4 s)
        fire(app.vxField, "50");
        fire(app.vyField, "-20");
        run();
        // The blue ball reaches 260 when 4.9t² - 20t - 100 = 0, so t = (20 + 48.6) / 9.8 ≈ 7.0 s;
        // the margin allows one step.
        assertEquals((20 + Math.sqrt(20 * 20 + 4 * 4.9 * 100)) / 9.8, app.time, 0.051);
        assertTrue(app.blueLaunch.Y() > 260);
        assertTrue(app.greenLaunch.Y() > 12);

        //    Vy 0 aims at infinity: the target stands left of the origin column and nothing moves
        fire(app.vxField, "70");
        fire(app.vyField, "0");
        // The run ends after one call with greenStart unmoved, so the stop is found before any
        // ball moves.
        assertEquals(1, run());
        assertEquals(15, app.greenStart.X(), 0);
    }

    @Test
    public void recordedSecondsGiveTheYOfThatMoment() {
        open();
        run();
        int seconds = 0;
        // Recorded seconds are positive, and the first zero entry ends the loop.
        for (; app.timeArray[seconds] > 0; seconds++) {
            double t = app.timeArray[seconds];
            // blueStart falls from 12 with no starting vy, and blueLaunch starts at 160 going up
            // at 35.
            assertEquals(12 + 4.9 * t * t, app.blueStart.Y(seconds), 1e-6);
            assertEquals(160 - 35 * t + 4.9 * t * t, app.blueLaunch.Y(seconds), 1e-6);
            assertEquals(12, app.greenStart.Y(seconds), 0);
        }
        // Four whole seconds pass before the meeting at 4.23 s.
        assertEquals(4, seconds);
        // An index past count yields the current Y.
        assertEquals(app.shot.Y(), app.shot.Y(seconds), 0);
    }
}

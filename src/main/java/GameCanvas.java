/*
 * Full-screen canvas that forwards paint, resize, visibility and key events to GameCore and
 * SoftKeys, and runs GameCore.gameLoop as its Runnable. While GameCore.exitRequested is set, keys
 * -6 and -7 end the MIDlet (-6 first requests GameCore.exitUrl), and taps in the bottom corners
 * act as those keys. Otherwise key presses and releases go to SoftKeys.handleKey with a pressed
 * flag.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas
implements Runnable, CommandListener {

    public GameCanvas()
    {
        super();
        setFullScreenMode(true);
    }

    public final void hideNotify()
    {
        // When GameCore.ignoreNotify is set, losing or regaining visibility neither pauses nor
        // resumes the game.
        if(!GameCore.ignoreNotify)
            GameCore.pauseGame(true);
    }

    public final void showNotify()
    {
        if(!GameCore.ignoreNotify)
            GameCore.resumeGame();
    }

    public final void keyPressed(int keyCode)
    {
        if(GameCore.exitRequested)
        {
            switch(keyCode)
            {
            // Falls through to -7, so the MIDlet is destroyed even when launchUrl swallows a
            // failed request.
            case -6:
                launchUrl(GameCore.midlet, GameCore.exitUrl);
                // fall through

            case -7:
                GameCore.midlet.notifyDestroyed();
                return;
            }
        } else
        {
            // With SoftKeys.leftKey equal to 21, codes -21 and -22 become 21 and 22 before
            // reaching SoftKeys; keyReleased applies the same mapping.
            if(SoftKeys.leftKey == 21)
                switch(keyCode)
                {
                case -21: 
                    keyCode = 21;
                    break;

                case -22: 
                    keyCode = 22;
                    break;
                }
            SoftKeys.handleKey(keyCode, true);
        }
    }

    public final void keyReleased(int keyCode)
    {
        if(SoftKeys.leftKey == 21)
            switch(keyCode)
            {
            case -21: 
                keyCode = 21;
                break;

            case -22: 
                keyCode = 22;
                break;
            }
        SoftKeys.handleKey(keyCode, false);
    }

    public static void launchUrl(MIDlet midlet, String url)
    {
        try
        {
            midlet.platformRequest(url);
            midlet.notifyDestroyed();
        }
        catch(Exception e) { }
    }

    public final void run()
    {
        GameCore.gameLoop();
    }

    public final void paint(Graphics g)
    {
        GameCore.renderFrame(g);
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        SoftKeys.applyCommand(command);
    }

    public final void pointerDragged(int x, int y)
    {
    }

    public final void pointerPressed(int x, int y)
    {
        if(GameCore.exitRequested)
            if(y > GameCore.canvasHeight - 30)
            {
                if(x < 30)
                    keyPressed(-6);
                else
                if(x > GameCore.canvasWidth - 30)
                    keyPressed(-7);
                return;
            }
    }

    public final void pointerReleased(int x, int y)
    {
    }

    public final void sizeChanged(int width, int height)
    {
        GameCore.resizeCanvas(width, height);
    }
}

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
        if(!GameCore.ignoreNotify)
            GameCore.pauseGame(true);
    }

    public final void showNotify()
    {
        if(!GameCore.ignoreNotify)
            GameCore.resumeGame();
    }

    public final void keyPressed(int i)
    {
        if(GameCore.exitRequested)
        {
            switch(i)
            {
            case -6:
                launchUrl(GameCore.midlet, GameCore.exitUrl);
                // fall through

            case -7:
                GameCore.midlet.notifyDestroyed();
                return;
            }
        } else
        {
            if(SoftKeys.leftKey == 21)
                switch(i)
                {
                case -21: 
                    i = 21;
                    break;

                case -22: 
                    i = 22;
                    break;
                }
            SoftKeys.handleKey(i, true);
        }
    }

    public final void keyReleased(int i)
    {
        if(SoftKeys.leftKey == 21)
            switch(i)
            {
            case -21: 
                i = 21;
                break;

            case -22: 
                i = 22;
                break;
            }
        SoftKeys.handleKey(i, false);
    }

    public static void launchUrl(MIDlet midlet, String s)
    {
        try
        {
            midlet.platformRequest(s);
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

    public final void pointerDragged(int i, int j)
    {
    }

    public final void pointerPressed(int i, int j)
    {
        if(GameCore.exitRequested)
            if(j > GameCore.canvasHeight - 30)
            {
                if(i < 30)
                    keyPressed(-6);
                else
                if(i > GameCore.canvasWidth - 30)
                    keyPressed(-7);
                return;
            }
    }

    public final void pointerReleased(int i, int j)
    {
    }

    public final void sizeChanged(int i, int j)
    {
        GameCore.resizeCanvas(i, j);
    }

    static 
    {
        int ai[] = {
            49, 50, 51, 42, 52, 53, 54, 48, 55, 56, 
            57, 35
        };
    }
}

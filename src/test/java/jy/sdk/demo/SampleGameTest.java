package jy.sdk.demo;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import jy.sdk.common.components.JyWelcomeActivity;
import jy.sdk.gamesdk.activity.LoginActivity;

/**
 * The start: the launcher's welcome activity, then the sample game, which inits the SDK against
 * the stand-in server and opens the login screen. The game's callbacks are printed as they come,
 * and what is on screen is saved to target/sample-game.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SampleGameTest extends GameTestBase {

    @Test
    public void runTheSampleGame() throws Exception {
        JyWelcomeActivity welcome = Robolectric.buildActivity(JyWelcomeActivity.class).setup().get();
        // Waits for the queued start. peek leaves it in place for the print below.
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null, "the game activity");
        System.out.println("[phone] welcome -> " + shadowOf(welcome).peekNextStartedActivity().getComponent().getClassName());
        startGameAndInit();
        // initSuc's jyLogin asked for this activity. This starts it as the phone would.
        LoginActivity login = startNext(LoginActivity.class);
        // The login form is a dialog over LoginActivity, so the screenshot waits for it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null, "the login dialog");
        screenshot(login, new File("target/sample-game.png"));
        System.out.println("[phone] screenshot: target/sample-game.png");
    }

    /** Draws the activity and, above it, the newest dialog, as the screen shows them. */
    static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a width or height of 0, which a view that was never laid out
        // reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Dark grey shows wherever neither window draws.
        canvas.drawColor(Color.DKGRAY);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dv = dialog.getWindow().getDecorView();
            canvas.save();
            // Centres the dialog. With a root 1080 wide and a dialog 800 wide, x moves by 140.
            canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        assertNotNull(bitmap);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

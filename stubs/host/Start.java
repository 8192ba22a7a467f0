/*
 * The start, the host's part and no more: marks external storage mounted, registers the media
 * store stand-in on the folder given (system property pureplayer.videos), launches MainActivity as
 * the launcher would, and prints what the library screen shows. Not picked up by `mvn test`; run:
 *   mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dpureplayer.videos=/path/to/videos
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draralin.pureplayer.R;
import com.draralin.pureplayer.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Mounts storage, registers the stand-in and launches the app; returns the library's list. */
    public static RecyclerView launch() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaProviderStandIn.class, "media");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.recyclerView);
    }

    @Test
    public void start() {
        RecyclerView list = launch();
        System.out.println("PurePlayer library, " + list.getChildCount() + " folder(s):");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView folder = row.findViewById(R.id.textFolder);
            TextView path = row.findViewById(R.id.textData);
            System.out.println("  " + folder.getText() + "  " + path.getText() + "  ("
                    + (folder.getCurrentTextColor() == Color.BLUE ? "blue"
                    : folder.getCurrentTextColor() == Color.BLACK ? "black" : String.format("#%08X", folder.getCurrentTextColor())) + ")");
        }
    }
}

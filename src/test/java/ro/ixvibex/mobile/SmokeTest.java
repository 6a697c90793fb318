package ro.ixvibex.mobile;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmokeTest {
    @Test
    public void resourcesLoad() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Android", context.getString(R.string.operating_system));
    }
}

/*
 * Shows the register view's bottom scan step and checks its prompt text.
 */
package com.dorviria.e30_func.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.dorviria.e30_func.utils.ResourceUtils;
import com.dorviria.scan.app.MAppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegisterViewTest {

    @Test
    public void theBottomStepPromptsForTheBottom() {
        MAppContext.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RegisterView view = new RegisterView(activity);
        view.showScanBottomEndView();
        // The id is looked up by name at run time rather than through a generated constant.
        TextView prompt = view.findViewById(ResourceUtils.findIdByName(activity, "txt_prompt"));
        // Compared exactly, so any change to the prompt string breaks this test.
        assertEquals("手机向下压一些，拍摄下方", prompt.getText().toString());
    }
}

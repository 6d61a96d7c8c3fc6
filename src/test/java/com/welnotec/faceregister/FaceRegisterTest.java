package com.welnotec.faceregister;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welnotec.MMFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FaceRegisterTest {
    static final int W = 160, H = 120;

    static MMFrame frame(int x, int y, int side) {
        byte[] data = new byte[W * H * 3 / 2];
        Arrays.fill(data, (byte) 128);
        Arrays.fill(data, 0, W * H, (byte) 30);
        for (int j = y; j < y + side; j++) {
            for (int i = x; i < x + side; i++) {
                data[j * W + i] = (byte) 180;
            }
        }
        MMFrame f = new MMFrame();
        f.width_ = W;
        f.height_ = H;
        f.format_ = 17;
        f.step_ = W;
        f.data_ptr_ = data;
        f.data_len_ = data.length;
        return f;
    }

    static FaceRegister loaded() {
        FaceRegister register = new FaceRegister();
        assertTrue(register.LoadModel(new byte[]{7}));
        return register;
    }

    @Test
    public void findsTheFaceInTheUprightImageAndCapturesItsPose() {
        FaceRegister register = loaded();
        RegisterParams params = new RegisterParams();
        params.rotate_degree_ = 90;

        // Turned by 90 degrees the frame stands 120 wide and 160 high: the frame's box
        // (20..60, 40..80) lands at (40..80, 20..60).
        RegisterInfo info = new RegisterInfo();
        assertTrue(register.ProcessFrame(frame(20, 40, 40), params, info));
        assertArrayEquals(new float[]{40, 20, 80, 60}, info.facesinfo_[0].face_rect_, 0f);
        assertTrue("face high in the upright image looks up", info.facesinfo_[0].euler_angles_[0] > 10);
        assertNull(info.register_infos_);

        params.do_capture_ = true;
        params.capture_type_ = RegisterParams$CaptureType.CAPTURE_UNFRONT_FACE;
        RegisterInfo side = new RegisterInfo();
        register.ProcessFrame(frame(20, 40, 40), params, side);
        assertEquals(1, side.register_infos_.size());
        SingleRegisterInfo top = side.register_infos_.get(RegisterInfo$RegisterType.TOP_FACE);
        assertEquals(RegisterInfo$RegisterType.TOP_FACE, top.register_type_);
        assertEquals(1, top.features_quality_);

        params.rotate_degree_ = 0;
        RegisterInfo left = new RegisterInfo();
        register.ProcessFrame(frame(15, 40, 40), params, left);
        assertEquals(RegisterInfo$RegisterType.LEFT_FACE, left.register_infos_.values().iterator().next().register_type_);
    }

    @Test
    public void frontCaptureTakesOnlyAFrontalFace() {
        FaceRegister register = loaded();
        RegisterParams params = new RegisterParams();
        params.do_capture_ = true;
        params.capture_type_ = RegisterParams$CaptureType.CAPTURE_FRONT_FACE;

        RegisterInfo centred = new RegisterInfo();
        register.ProcessFrame(frame(60, 40, 40), params, centred);
        assertEquals(RegisterInfo$RegisterType.FRONT_FACE, centred.register_infos_.get(0).register_type_);

        RegisterInfo turned = new RegisterInfo();
        register.ProcessFrame(frame(115, 40, 40), params, turned);
        assertTrue(turned.register_infos_.isEmpty());
        assertEquals(1, turned.facesinfo_.length);
    }
}

// Stand-in for the phone's OpenGL ES 1.1 driver, which this machine has not: create() gives a GL11
// that draws nothing and records each call it is given (glGenTextures hands out new texture names),
// and, as a Robolectric shadow of GLUtils (@Config(shadows = RecordingGL.class)), texImage2D records
// the uploaded bitmap's width and height among the same calls.
package gl;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL11;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLUtils.class)
public class RecordingGL {
    /** One call: the method's name and its arguments (arrays copied as they were at the call). */
    public static final class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object... args) {
            this.name = name;
            this.args = args;
        }

        public float arg(int i) {
            return ((Number) args[i]).floatValue();
        }

        @Override
        public String toString() {
            return name + Arrays.deepToString(args);
        }
    }

    /** Every call since the last clear(), in order, from every GL made here. */
    public static final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
    private static int textureNames;

    public static GL11 create() {
        return (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] {GL11.class}, (proxy, method, args) -> {
            Object[] copied = args == null ? new Object[0] : args.clone();
            for (int i = 0; i < copied.length; i++) {
                if (copied[i] instanceof float[]) copied[i] = ((float[]) copied[i]).clone();
                if (copied[i] instanceof int[]) copied[i] = ((int[]) copied[i]).clone();
            }
            if (method.getName().equals("glGenTextures")) {
                int[] names = (int[]) args[1];
                for (int i = 0; i < (int) args[0]; i++) names[(int) args[2] + i] = ++textureNames;
            }
            calls.add(new Call(method.getName(), copied));
            Class<?> type = method.getReturnType();
            return type == int.class ? 0 : type == boolean.class ? false : null;
        });
    }

    /** The calls named so, in order. */
    public static List<Call> named(String name) {
        List<Call> found = new ArrayList<>();
        synchronized (calls) {
            for (Call call : calls) {
                if (call.name.equals(name)) found.add(call);
            }
        }
        return found;
    }

    @Implementation
    protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
        calls.add(new Call("texImage2D", target, level, bitmap.getWidth(), bitmap.getHeight()));
    }
}

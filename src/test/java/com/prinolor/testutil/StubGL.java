/*
 * Builds a GL20 as a dynamic proxy that answers by method name: object-creating calls hand out
 * rising ids, compile, link and framebuffer checks report success, and any other call returns
 * zero, false or null for its return type.
 */
package com.prinolor.testutil;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/** A GL20 that draws nothing but lets shaders, textures and frame buffers be created. */
public final class StubGL {
	public static GL20 create() {
		AtomicInteger ids = new AtomicInteger();
		return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (proxy, m, args) -> {
			switch (m.getName()) {
				case "hashCode": return System.identityHashCode(proxy);
				case "equals": return proxy == args[0];
				case "toString": return "StubGL";
				case "glCreateShader": case "glCreateProgram": case "glGenTexture": case "glGenBuffer":
				// One counter serves every kind, so the first shader gets 1 and the next texture
				// 2; 0 never comes out.
				case "glGenFramebuffer": case "glGenRenderbuffer": return ids.incrementAndGet();
				case "glGetShaderiv": case "glGetProgramiv": {
					int pname = (Integer) args[1];
					IntBuffer out = (IntBuffer) args[2];
					// The absolute put leaves the buffer's position where the caller set it.
					out.put(out.position(), (pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS) ? GL20.GL_TRUE : 0);
					return null;
				}
				case "glGetIntegerv": {
					IntBuffer out = (IntBuffer) args[1];
					// 4096 is reported as the largest texture size; other integer queries read 0.
					out.put(out.position(), (Integer) args[0] == GL20.GL_MAX_TEXTURE_SIZE ? 4096 : 0);
					return null;
				}
				case "glGetString": return "StubGL";
				case "glGetShaderInfoLog": case "glGetProgramInfoLog": return "";
				case "glCheckFramebufferStatus": return GL20.GL_FRAMEBUFFER_COMPLETE;
				default:
			}
			Class<?> r = m.getReturnType();
			if (r == int.class) return 0;
			if (r == boolean.class) return false;
			if (r == float.class) return 0f;
			if (r == long.class) return 0L;
			return null;
		});
	}
}

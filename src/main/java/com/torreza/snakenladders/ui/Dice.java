package com.torreza.snakenladders.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.torreza.snakenladders.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured cube. Face k shows the drawable at bitmapArray.get(k) when it is drawn; face 0 is
 * the front face, the one that looks at the viewer when the die rests.
 */
public class Dice {

	public int[] redImageFileIDs = { R.drawable.red_one, R.drawable.red_two,
			R.drawable.red_three, R.drawable.red_four, R.drawable.red_five,
			R.drawable.red_six };
	public int[] whiteImageFileIDs = { R.drawable.white_one,
			R.drawable.white_two, R.drawable.white_three,
			R.drawable.white_four, R.drawable.white_five,
			R.drawable.white_six };
	public List<Integer> bitmapArray = new ArrayList<Integer>();

	// Four corners a face, drawn as one triangle strip: front, back, left, right, top, bottom.
	private static final float[] VERTICES = {
			-3, -3, 3, 3, -3, 3, -3, 3, 3, 3, 3, 3,
			3, -3, -3, -3, -3, -3, 3, 3, -3, -3, 3, -3,
			-3, -3, -3, -3, -3, 3, -3, 3, -3, -3, 3, 3,
			3, -3, 3, 3, -3, -3, 3, 3, 3, 3, 3, -3,
			-3, 3, 3, 3, 3, 3, -3, 3, -3, 3, 3, -3,
			-3, -3, -3, 3, -3, -3, -3, -3, 3, 3, -3, 3 };
	private static final float[] FACE_TEXTURE = { 0, 1, 1, 1, 0, 0, 1, 0 };

	private final Context context;
	private final FloatBuffer vertexBuffer, textureBuffer;
	/** GL texture name of each face drawable, red and white alike. */
	private final HashMap<Integer, Integer> textures = new HashMap<Integer, Integer>();

	public Dice(Context context, String diceColor) {
		this.context = context;
		for (int id : diceColor.equals("red") ? redImageFileIDs : whiteImageFileIDs) {
			bitmapArray.add(id);
		}
		float[] textureCoordinates = new float[FACE_TEXTURE.length * 6];
		for (int face = 0; face < 6; face++) {
			System.arraycopy(FACE_TEXTURE, 0, textureCoordinates, face * FACE_TEXTURE.length,
					FACE_TEXTURE.length);
		}
		vertexBuffer = floatBuffer(VERTICES);
		textureBuffer = floatBuffer(textureCoordinates);
	}

	private static FloatBuffer floatBuffer(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}

	/**
	 * Loads both colours' faces, since changeDiceColor can put red faces on a white die.
	 */
	public void loadTexture(GL10 gl) {
		int[] names = new int[12];
		gl.glGenTextures(names.length, names, 0);
		for (int i = 0; i < names.length; i++) {
			int drawable = i < 6 ? redImageFileIDs[i] : whiteImageFileIDs[i - 6];
			gl.glBindTexture(GL10.GL_TEXTURE_2D, names[i]);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawable);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			bitmap.recycle();
			textures.put(drawable, names[i]);
		}
	}

	public void draw(GL10 gl) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		for (int face = 0; face < 6; face++) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures.get(bitmapArray.get(face)));
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, face * 4, 4);
		}
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
}

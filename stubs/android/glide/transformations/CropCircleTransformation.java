// Stand-in for the Glide 3 circle-crop transformation add-on (not served by the registry): a
// Transformation<Bitmap> that centre-crops an image to a square and cuts it to a circle.
package glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * Draws a circle whose diameter is the source's shorter side into a transparent bitmap, taken from
 * the pool or newly made. The circle is filled from a shader shifted so the middle of the source
 * lands in the square, and the result is handed back through the pool.
 */
public class CropCircleTransformation implements Transformation<Bitmap> {

	private final BitmapPool pool;

	public CropCircleTransformation(Context context) {
		pool = Glide.get(context).getBitmapPool();
	}

	@Override
	public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
		Bitmap source = resource.get();
		int size = Math.min(source.getWidth(), source.getHeight());
		Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		}
		result.eraseColor(Color.TRANSPARENT);
		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		float r = size / 2f;
		new Canvas(result).drawCircle(r, r, r, paint);
		return BitmapResource.obtain(result, pool);
	}

	@Override
	public String getId() {
		return "CropCircleTransformation()";
	}
}

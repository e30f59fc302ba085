package belsavo.pages.storefood;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image whose height follows its width in the ratio mHeight:mWidth, set by the adapters.
 */
public class STGVImageView extends ImageView {
    public int mWidth;
    public int mHeight;

    public STGVImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mWidth <= 0 || mHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width * mHeight / mWidth);
    }
}

package com.LorlaVio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.view.View;

import java.util.List;

/**
 * Gràfic de sectors: cada element és un sector de Count/MaxCount del cercle amb el seu Color,
 * des de dalt i en el sentit de les agulles del rellotge. Com View_BarChart, pinta només en
 * l'estat IS_READY_TO_DRAW; setGeometry i setData han d'anar abans del primer dibuix.
 */
public class View_PieChart extends View {
	private static final int WAIT = 0;
	private static final int IS_READY_TO_DRAW = 1;
	private static final int IS_DRAW = 2;

	private int mState = WAIT;
	private int mWidth;
	private int mHeight;
	private int mGapLeft;
	private int mGapRight;
	private int mGapTop;
	private int mGapBottom;
	private int mBgColor;
	private Paint mBgPaints = new Paint();
	private RectF mOvals = new RectF();
	private Bitmap OverlayBitmap;

	private List<PieDetailsItem> mDataArray;
	private int mMaxCount;

	public View_PieChart(Context context) {
		super(context);
	}

	/**
	 * Pinta els sectors i la capa overlay
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(this.mState != IS_READY_TO_DRAW) return;

		canvas.drawColor(mBgColor);

		mBgPaints.setAntiAlias(true);
		mBgPaints.setStyle(Style.FILL);

		mOvals.set(mGapLeft, mGapTop, mWidth - mGapRight, mHeight - mGapBottom);
		// 0 graus és a la dreta: es comença a -90 (dalt)
		float mStart = -90;
		for (PieDetailsItem Item : mDataArray) {
			float mSweep = 360f * Item.Count / mMaxCount;
			mBgPaints.setColor(Item.Color);
			canvas.drawArc(mOvals, mStart, mSweep, true, mBgPaints);
			mStart += mSweep;
		}

		// ********************************************************** Capa Overlay
		canvas.drawBitmap(OverlayBitmap, 0, 0, null);

		// Actualitza estat
		this.mState = IS_DRAW;
	}

	/**
	 * Actualitza el color de fons
	 * @param bgColor
	 */
	public void setSkinParams(int bgColor) {
		mBgColor = bgColor;
	}

	/**
	 * Marca posició del gràfic i geometría
	 * @param OverlayId recurs de la capa overlay
	 */
	public void setGeometry(int width, int height, int GapLeft, int GapRight, int GapTop, int GapBottom, int OverlayId) {
		this.mWidth = width;
		this.mHeight = height;
		this.mGapLeft = GapLeft;
		this.mGapRight = GapRight;
		this.mGapTop = GapTop;
		this.mGapBottom = GapBottom;

		// Decodificar la capa overlay i escalar-la a la mida del gràfic
		Options options = new Options();
		options.inScaled = true;
		OverlayBitmap = BitmapFactory.decodeResource(getResources(), OverlayId, options);
		OverlayBitmap = Bitmap.createScaledBitmap(OverlayBitmap, this.mWidth, this.mHeight, false);
	}

	/**
	 * Actualitzar dades
	 * @param data sectors
	 * @param MaxCount suma dels Count que omple el cercle
	 */
	public void setData(List<PieDetailsItem> data, int MaxCount) {
		this.mDataArray = data;
		this.mMaxCount = MaxCount;
		this.mState = IS_READY_TO_DRAW;
	}
}

package com.LorlaVio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.view.View;

/**
 * Bar chart of the hit percentage for 13 themes over a 0–100% grid. It paints once setData (or
 * setState) has left WAIT, and setGeometry and setData must both run before the first draw.
 */
public class View_BarChart extends View {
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
	private int mOverlayId;
	private Paint mBgPaints = new Paint();
	private Paint mLinePaints = new Paint();
	private Paint mTextPaints = new Paint();
	private Paint mAprPaints = new Paint();
	private Path path = new Path(); 
	private Bitmap OverlayBitmap;
	
	private Integer[] pregsXTema;
	private Integer[] errsXTema;
	
	
	public View_BarChart(Context context) {
		super(context);
	}

	/**
	 * Inicia y pinta el gráfico
	 */
	@Override
	protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
	    // After one full pass the state becomes IS_DRAW, and later onDraw calls paint it again.
	    if(this.mState == WAIT) return;

	    canvas.drawColor(mBgColor);
		
	    // *************************************** INICIAR PAINTS i CARREGAR DADES
	    
		this.mBgPaints.setAntiAlias(true);
		this.mBgPaints.setStyle(Style.FILL);
		this.mBgPaints.setColor(0xFFE03011);
		this.mBgPaints.setStrokeWidth(0.5f);
		
		mLinePaints.setAntiAlias(true);
		mLinePaints.setStyle(Style.STROKE);
		mLinePaints.setColor(Color.BLACK);
		mLinePaints.setStrokeWidth(0.5f);
		mLinePaints.setTextSize(14);
		
		mTextPaints.setAntiAlias(true);
		mTextPaints.setStyle(Style.FILL);
		mTextPaints.setColor(Color.BLACK);
		mTextPaints.setTextSize(20);
		mTextPaints.setTextAlign(Align.CENTER);
		
		mAprPaints.setAntiAlias(true);
		mAprPaints.setStyle(Style.FILL);
		mAprPaints.setColor(0x88FFBD5C);
		
	    // ******************************************************* RAFES DE FORA
		
	    // Raf i etiqueta ByY
	    // A second pass finds the X label's segment still in the path, so it starts empty.
	    path.reset();
	    canvas.drawLine(this.mGapLeft+60, this.mGapTop, this.mGapLeft+60, this.mHeight-this.mGapBottom-100, mLinePaints);
	    canvas.drawLine(this.mGapLeft+60, this.mGapTop, this.mGapLeft+60, this.mHeight-this.mGapBottom-100, mLinePaints);
		path.moveTo(this.mGapLeft+3, this.mHeight-this.mGapBottom-100); 
		path.lineTo(this.mGapLeft+3, this.mGapTop);
		canvas.drawTextOnPath("Porcentaje de Aciertos", path, 0, 10, mTextPaints);
		// The path field is reused for the X label, so it must be cleared here or the second label
		// would follow both segments.
		path.reset();
		
		// Raf i etiqueta BxX
	    path.moveTo(this.mGapLeft+60, this.mHeight-this.mGapBottom); 
	    path.lineTo(this.mWidth-this.mGapRight-this.mGapLeft, this.mHeight-this.mGapBottom);
	    canvas.drawTextOnPath("Temas del manual", path, 0, -30, mTextPaints);
	    
	    // Raf quasi unió
	    canvas.drawLine(this.mGapLeft+60, this.mHeight-this.mGapBottom-100, this.mWidth-this.mGapRight-this.mGapLeft, this.mHeight-this.mGapBottom-100, mLinePaints);
	    
	    // ************************************************************* RAFES BY
	    
	    // Altura del gráfico
	    int alcada = this.mHeight - this.mGapBottom - this.mGapTop;
	    // This uses integer division before widening, so the fraction is dropped. For example,
	    // alcada 405 gives 305/10 = 30, not 30.5.
	    float deuXcent = (alcada-100)/10; // Pixels para 10%
	    
	    int i;
	    int j = 0;
	    int alcadaApr = 0;
		
	    mTextPaints.setTextSize(16);
		mTextPaints.setTextAlign(Align.LEFT);
	    
	    // Bucle raf by
	    for(i = this.mHeight-this.mGapBottom-100; i > this.mGapTop+1; i -= ((alcada-100)/10)) {
	    	canvas.drawLine(this.mGapLeft+60, i, this.mWidth-this.mGapRight-this.mGapLeft, i, mLinePaints);
    	
	    	// Mitja Ha
	    	if(j == 80) alcadaApr = i;
	    	
	    	
	    	if(j == 80 || j == 60 || j == 40 || j == 20 )
	    		canvas.drawText(Integer.toString(j)+"%", this.mGapLeft+26, i+6, mTextPaints);
	    	
	    	if(j == 100)
	    		canvas.drawText(Integer.toString(j)+"%", this.mGapLeft+17, i+8, mTextPaints);
	    
	    	j += 10;
	    }
	    
	    // Anverat
        canvas.drawRect(this.mGapLeft+60, alcadaApr+1, this.mWidth-this.mGapRight-this.mGapLeft, this.mHeight-this.mGapBottom-100, mAprPaints);
        
	    // Inici ampladat divisió amb el text
        int amplada = this.mWidth;
	    // The plot width is split into 13 theme slots, and each slot into 9 units: 7 for the bar
	    // and 1 gap on each side. For example, width 800 with side gaps 20 and 20 gives 700/13 ≈
	    // 53.85 per slot, ≈ 5.98 per unit and ≈ 41.9 per bar.
	    float ampleDivTema = (amplada-60-this.mGapLeft-this.mGapRight)/13.0f;
	    float unitatEspaiCol = (ampleDivTema/9);
	    float unitatCol = (ampleDivTema/9) * 7;
	    
	    mTextPaints.setTextSize(20);
    	
	    j =0; 
	    // One tick goes at the centre of each slot, numbered from 0. The loop runs until k reaches
	    // mWidth, so ticks continue past the 13th slot into the right gap.
	    for(float k = this.mGapLeft+60+ampleDivTema/2; k < this.mWidth; k += ampleDivTema) {
	    	canvas.drawLine(k, this.mHeight-this.mGapBottom-100, k, this.mHeight-this.mGapBottom-100+5, mLinePaints);
			canvas.drawLine(k, this.mHeight-this.mGapBottom-100, k, this.mHeight-this.mGapBottom-100+5, mLinePaints);
	    	// Two-digit numbers shift further left so they stay roughly centred under the tick.
	    	if(j>=10)
	    		canvas.drawText(Integer.toString(j), k-10, this.mHeight-this.mGapBottom-100+22, mTextPaints);	
	    	else
	    		canvas.drawText(Integer.toString(j), k-6, this.mHeight-this.mGapBottom-100+22, mTextPaints);
	    	j++;
	    }
	    
	    float mGapaux = 0;
	    
	    // The shadow stays on the shared paint, so every bar drawn after this point gets it.
	    mBgPaints.setShadowLayer(3, 0, 2, Color.BLACK);
	    
	    mGapaux = this.mHeight-this.mGapBottom-100;
	    float x = this.mGapLeft+60+unitatEspaiCol;
	    float y;
	    float result;
	    
	    // y is the error percentage, in integer arithmetic. For example, 3 errors out of 7 questions
	    // gives 300/7 = 42, so the bar stands at the 58% hit rate. With zero questions y is 0 and the
	    // bar is not drawn.
	    if(pregsXTema[0]!=0) y = (errsXTema[0] * 100) / (pregsXTema[0]);
		else y = 0;
	    
	    // This is the bar's top edge in canvas pixels, the hit rate measured up from the axis at
	    // mGapaux, its bottom edge. For example, y = 42 with deuXcent 40 stands 5.8 × 40 = 232 above it.
	    result = mGapaux-((100-y)/10)*deuXcent;
	    
	    // Bars under 20 take the other colour.
	    if(y<20) mBgPaints.setColor(0xFF3F7CD2);
	    else mBgPaints.setColor(0xFFE03011);
	    // Bar n starts at x + n·(unitatCol + 2·unitatEspaiCol) and is unitatCol wide. The twelve
	    // blocks below repeat this for indexes 1–12, so both arrays need at least 13 entries.
	    if(pregsXTema[0]!=0) canvas.drawRect(x,result,x+(unitatCol),mGapaux, mBgPaints);
	    
	    if(pregsXTema[1]!=0) y = (errsXTema[1] * 100) / (pregsXTema[1]);
		else y = 0;
	    result = mGapaux-((100-y)/10)*deuXcent;

	    if(y<20) mBgPaints.setColor(0xFF3F7CD2);
	    else mBgPaints.setColor(0xFFE03011);
	    if(pregsXTema[1]!=0) canvas.drawRect(x+(2*unitatEspaiCol)+(unitatCol),result,x+(2*unitatEspaiCol)+(2*unitatCol),mGapaux, mBgPaints);
	    
	    if(pregsXTema[2]!=0) y = (errsXTema[2] * 100) / (pregsXTema[2]);
		else y = 0;
	    result = mGapaux-((100-y)/10)*deuXcent;

	    if(y<20) mBgPaints.setColor(0xFF3F7CD2);
	    else mBgPaints.setColor(0xFFE03011);
	    if(pregsXTema[2]!=0) canvas.drawRect(x+(2*unitatCol)+(4*unitatEspaiCol),result,x+(3*unitatCol)+(4*unitatEspaiCol),mGapaux, mBgPaints);
	   
	    if(pregsXTema[3]!=0) y = (errsXTema[3] * 100) / (pregsXTema[3]);
	    else y = 0;
	    result = mGapaux-((100-y)/10)*deuXcent;

	    if(y<20) mBgPaints.setColor(0xFF3F7CD2);
	    else mBgPaints.setColor(0xFFE03011);
	    if(pregsXTema[3]!=0) canvas.drawRect(x+(3*unitatCol)+(6*unitatEspaiCol),result,x+(4*unitatCol)+(6*unitatEspaiCol),mGapaux, mBgPaints);
	    
	    if(pregsXTema[4]!=0) y = (errsXTema[4] * 100) / (pregsXTema[4]);
	    else y = 0;
	    result = mGapaux-((100-y)/10)*deuXcent;

	    if(y<20) mBgPaints.setColor(0xFF3F7CD2);
	    else mBgPaints.setColor(0xFFE03011);
	    if(pregsXTema[4]!=0) canvas.drawRect(x+(4*unitatCol)+(8*unitatEspaiCol),result,x+(5*unitatCol)+(8*unitatEspaiCol),mGapaux, mBgPaints);	
	   
	    if(pregsXTema[5]!=0) y = (errsXTema[5] * 100) / (pregsXTema[5]);
	    else y = 0;
	    result = mGapaux-((100-y)/10)*deuXcent;

	    if(y<20) mBgPaints.setColor(0xFF3F7CD2);
	    else mBgPaints.setColor(0xFFE03011);
	    if(pregsXTema[5]!=0) canvas.drawRect(x+(5*unitatCol)+(10*unitatEspaiCol),result,x+(6*unitatCol)+(10*unitatEspaiCol),mGapaux, mBgPaints);	
	    
	    if(pregsXTema[6]!=0) y = (errsXTema[6] * 100) / (pregsXTema[6]);
	    else y = 0;
	    result = mGapaux-((100-y)/10)*deuXcent;

	    if(y<20) mBgPaints.setColor(0xFF3F7CD2);
	    else mBgPaints.setColor(0xFFE03011);
	    if(pregsXTema[6]!=0) canvas.drawRect(x+(6*unitatCol)+(12*unitatEspaiCol),result,x+(7*unitatCol)+(12*unitatEspaiCol),mGapaux, mBgPaints);	
	    
	    if(pregsXTema[7]!=0) y = (errsXTema[7] * 100) / (pregsXTema[7]);
	    else y = 0;
	    result = mGapaux-((100-y)/10)*deuXcent;

	    if(y<20) mBgPaints.setColor(0xFF3F7CD2);
	    else mBgPaints.setColor(0xFFE03011);
	    if(pregsXTema[7]!=0) canvas.drawRect(x+(7*unitatCol)+(14*unitatEspaiCol),result,x+(8*unitatCol)+(14*unitatEspaiCol),mGapaux, mBgPaints);	
	    
	    if(pregsXTema[8]!=0) y = (errsXTema[8] * 100) / (pregsXTema[8]);
	    else y = 0;
	    result = mGapaux-((100-y)/10)*deuXcent;

	    if(y<20) mBgPaints.setColor(0xFF3F7CD2);
	    else mBgPaints.setColor(0xFFE03011);
	    if(pregsXTema[8]!=0) canvas.drawRect(x+(8*unitatCol)+(16*unitatEspaiCol),result,x+(9*unitatCol)+(16*unitatEspaiCol),mGapaux, mBgPaints);	
	    
	    if(pregsXTema[9]!=0) y = (errsXTema[9] * 100) / (pregsXTema[9]);
	    else y = 0;
	    result = mGapaux-((100-y)/10)*deuXcent;

	    if(y<20) mBgPaints.setColor(0xFF3F7CD2);
	    else mBgPaints.setColor(0xFFE03011);
	    if(pregsXTema[9]!=0) canvas.drawRect(x+(9*unitatCol)+(18*unitatEspaiCol),result,x+(10*unitatCol)+(18*unitatEspaiCol),mGapaux, mBgPaints);
	    
	    if(pregsXTema[10]!=0) y = (errsXTema[10] * 100) / (pregsXTema[10]);
	    else y = 0;
	    result = mGapaux-((100-y)/10)*deuXcent;

	    if(y<20) mBgPaints.setColor(0xFF3F7CD2);
	    else mBgPaints.setColor(0xFFE03011);
	    if(pregsXTema[10]!=0) canvas.drawRect(x+(10*unitatCol)+(20*unitatEspaiCol),result,x+(11*unitatCol)+(20*unitatEspaiCol),mGapaux, mBgPaints);
	    
	    if(pregsXTema[11]!=0) y = (errsXTema[11] * 100) / (pregsXTema[11]);
	    else y = 0;
	    result = mGapaux-((100-y)/10)*deuXcent;

	    if(y<20) mBgPaints.setColor(0xFF3F7CD2);
	    else mBgPaints.setColor(0xFFE03011);
	    if(pregsXTema[11]!=0) canvas.drawRect(x+(11*unitatCol)+(22*unitatEspaiCol),result,x+(12*unitatCol)+(22*unitatEspaiCol),mGapaux, mBgPaints);
	    
	    if(pregsXTema[12]!=0) y = (errsXTema[12] * 100) / (pregsXTema[12]);
	    else y = 0;
	    result = mGapaux-((100-y)/10)*deuXcent;

	    if(y<20) mBgPaints.setColor(0xFF3F7CD2);
	    else mBgPaints.setColor(0xFFE03011);
	    if(pregsXTema[12]!=0) canvas.drawRect(x+(12*unitatCol)+(24*unitatEspaiCol),result,x+(13*unitatCol)+(24*unitatEspaiCol),mGapaux, mBgPaints);	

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
	 * @param width amplada
	 * @param height alçada
	 * @param GapLeft
	 * @param GapRight
	 * @param GapTop
	 * @param GapBottom
	 * @param OverlayId recurs de la capa overlay
	 */
	public void setGeometry(int width, int height, int GapLeft, int GapRight, int GapTop, int GapBottom, int OverlayId) {
		this.mWidth = width;
		this.mHeight = height;
		this.mGapLeft = GapLeft;
		this.mGapRight = GapRight;
		this.mGapTop = GapTop;
		this.mGapBottom = GapBottom;
		mOverlayId = OverlayId;
		
		// Decodificar la capa overlay
	    Options options = new Options();
	    options.inScaled = true;
	
	    OverlayBitmap = BitmapFactory.decodeResource(getResources(), mOverlayId, options);
	    // The overlay is scaled to 6 px larger than the chart in each direction, without
	    // filtering.
	    OverlayBitmap = Bitmap.createScaledBitmap(OverlayBitmap, this.mWidth+6, this.mHeight+6, false);
	}
	
	/**
	 * Canviar estat visible
	 * @param State WAIT / IS_READY_TO_DRAW / IS_DRAW
	 */
	public void setState(int State) {
		this.mState = State;
	}
	
	/**
	 * Actualitzar dades
	 * @param arrPregs vector de preguntas
	 * @param arrErrs vector de errors
	 */
	public void setData(Integer[] arrPregs, Integer[] arrErrs) {
		this.pregsXTema = arrPregs;
		this.errsXTema = arrErrs;
		this.mState = IS_READY_TO_DRAW;
	}
}

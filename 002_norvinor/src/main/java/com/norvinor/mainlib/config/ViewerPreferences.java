package com.norvinor.mainlib.config;

import com.norvinor.mainlib.tools.FileIOBase;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * This class holds the preferences that will be shared among components of the viewer.
 * The short field names are the names under which the fields are read back from serialized data.
 */
public class ViewerPreferences implements Serializable {
	/**
	 * This UID must stay fixed, or the saved preference streams will no longer deserialize.
	 */
	private static final long serialVersionUID = 6863619516263496707L;
	/**
	 * The one- and two-letter field names are the serialized field names. Renaming any of them
	 * breaks reading existing data, including the names looked up in readObject.
	 */
	private int G; // handle size
	/**
	 * This keeps a copy of the handle size as loaded, separate from later edits made through
	 * setHandleSize.
	 */
	private int storedHandleSize;
	private Color A; // background color
	private float i; // opacity
	private boolean a1; // antialiasing
	private int a2; // interpolation
	private boolean a3; // automove
	
	//Thumb Image
	private Color M; // line color
	private int n; // line width
	private int v; // width
	
	//pointer
	private Color c1; // pointer color 1
	private Color c2; // pointer color 2

	
	//scope (zoom)
	private int r; // magnifier width
	private int e; // magnifier height
	private Color B; // line color
	private int L; // line width
	private boolean u; // constrain proportions
	private int m; // interpolation type
	private boolean Q; // round shape
	
	//calibration
	private boolean O; // keep position
	private int c5; // max length
	private boolean a; // y axis up

	//note
	private int w; // line width
	private Color q; // line color
	/**
	 * The selected-measure arrays are stored and returned by reference, not copied.
	 */
	private boolean F[]; // selected measures
	
	//meas1d
	private int K; // line width
	private Color x; // line color
	private boolean c[]; // selected measures
	
	//meas2d
	private int b; // line width
	private Color H; // line color
	private boolean d; // filled
	private boolean J[]; // selected measures

	//object
	private int C; // line width
	private boolean o; // filled
	private boolean l[]; // selected measures
	
	//point
	private int z; // grid type
	private boolean t; // filled
	private int s; // fix width
	private int y; // border line width
	private boolean E; // limit points
	private int p; // limit count
	private Color c3; // pointer color 1
	private Color c4; // pointer color 2
	
	//profile
	private int P; // line width

	/**
	 * Creates a new <code>ViewerPreferences</code>.
	 */
	public ViewerPreferences() {
		// Every field starts from AppConfig, so a new instance reflects the current global
		// settings rather than serialized data.
		loadDisplayPrefs();
		loadThumbPrefs();
		loadPointerPrefs();
		loadZoomPrefs();
		loadCalPrefs();
		loadNotePrefs();
		loadMeasure1dPrefs();
		loadMeasure2dPrefs();
		loadObjPrefs();
		loadPointPrefs();
		loadProfilePrefs();
	}
	
	public final void loadDisplayPrefs() {
		G	= AppConfig.getInt("di_handlesize");
		// The stored handle size is reset together with the live value on every display reload.
		storedHandleSize = G;
		A	= AppConfig.getColor("di_backcolor");
		i		= AppConfig.getFloat("di_opacity");
		a1		= AppConfig.getBoolean("di_antialiasing");
		a2		= AppConfig.getInt("di_interpolation");
		a3		= AppConfig.getBoolean("di_automove");
	}
	public final void loadThumbPrefs() {
		M = AppConfig.getColor("di_thumblinecolor");
		n = AppConfig.getInt("di_thumblinewidth");
		v = AppConfig.getInt("di_thumbwidth");
	}
	public final void loadPointerPrefs() {
		c1 = AppConfig.getColor("di_pointerColor1");
		c2 = AppConfig.getColor("di_pointerColor2");
	}
	public final void loadZoomPrefs() {
		r	= AppConfig.getInt("zo_magwidth");
		e	= AppConfig.getInt("zo_magheight");		
		u = AppConfig.getBoolean("zo_constrain");
		L = AppConfig.getInt("zo_linewidth");
		B = AppConfig.getColor("zo_linecolor");		
		m		= AppConfig.getInt("zo_interpolationtype");
		Q		= AppConfig.getBoolean("zo_roundShape");
	}
	public final void loadCalPrefs() {
		O = AppConfig.getBoolean("cal_keepPos");
		c5 = AppConfig.getInt("cal_maxlength");
		a = AppConfig.getBoolean("cal_upyaxis");
	}	
	public final void loadNotePrefs() {
		w = AppConfig.getInt("note_linewidth");
		q = AppConfig.getColor("note_linecolor");
		// The array length is fixed by the matching default array, so its length defines how many
		// measures exist.
		F	= AppConfig.getBooleanArray("note_SelectMeasures", AppConfig.defaultNoteSelectMeasures.length);
	}
	public final void loadMeasure1dPrefs() {
		K = AppConfig.getInt("meas1d_linewidth");
		x = AppConfig.getColor("meas1d_linecolor");
		c	= AppConfig.getBooleanArray("meas1d_SelectMeasures", AppConfig.defaultMeasure1dSelectMeasures.length);
	}
	public final void loadMeasure2dPrefs() {
		b	= AppConfig.getInt("meas2d_linewidth");
		H	= AppConfig.getColor("meas2d_linecolor");
		d		= AppConfig.getBoolean("meas2d_filled");
		J		= AppConfig.getBooleanArray("meas2d_SelectMeasures", AppConfig.defaultMeasure2dSelectMeasures.length);
	}
	public final void loadObjPrefs() {
		C		= AppConfig.getInt("obj_linewidth");
		o		= AppConfig.getBoolean("obj_filled");
		l	= AppConfig.getBooleanArray("obj_SelectMeasures", AppConfig.defaultObjSelectMeasures.length);
	}
	public final void loadPointPrefs() {
		z		= AppConfig.getInt("pt_gridtype");
		t		= AppConfig.getBoolean("pt_filled");
		s		= AppConfig.getInt("pt_fixwidth");
		y		= AppConfig.getInt("pt_borderlinewidth");
		E		= AppConfig.getBoolean("pt_limitPoint");
		p		= AppConfig.getInt("pt_limitCount");
		c3 = AppConfig.getColor("pt_pointerColor1");
		c4 = AppConfig.getColor("pt_pointerColor2");
		
	}
	
	public final void loadProfilePrefs() {
		P		= AppConfig.getInt("pr_lineWidth");
	}
	
	
	/**
	 * This writes every field back to AppConfig under the same keys the load methods read. Keep
	 * both lists in step when adding a preference.
	 */
	public final void saveAllPrefs() {
		AppConfig.put("di_handlesize", G);
		AppConfig.put("di_backcolor", A);
		AppConfig.put("di_opacity", i);
		AppConfig.put("di_antialiasing",		a1);		
		AppConfig.put("di_interpolation",		a2);
		AppConfig.put("di_automove",		a3);
		AppConfig.put("di_thumblinecolor",		M);
		AppConfig.put("di_thumblinewidth",		n);
		AppConfig.put("di_thumbwidth",			v);
		AppConfig.put("di_pointerColor1",			c1);
		AppConfig.put("di_pointerColor2",			c2);
		AppConfig.put("zo_magwidth",			r);
		AppConfig.put("zo_magheight",			e);
		AppConfig.put("zo_constrain",			u);
		AppConfig.put("zo_linewidth",			L);
		AppConfig.put("zo_linecolor",			B);
		AppConfig.put("zo_interpolationtype",			m);
		AppConfig.put("zo_roundShape",			Q);
		AppConfig.put("cal_keepPos",			O);
		AppConfig.put("cal_maxlength",			c5);
		AppConfig.put("cal_upyaxis",			a);
		AppConfig.put("note_linewidth",			w);
		AppConfig.put("note_linecolor",			q);
		AppConfig.put("note_SelectMeasures",			F);
		AppConfig.put("meas1d_linewidth",		K);
		AppConfig.put("meas1d_linecolor",		x);
		AppConfig.put("meas1d_SelectMeasures",		c);		
		AppConfig.put("meas2d_linewidth",			b);
		AppConfig.put("meas2d_linecolor",			H);
		AppConfig.put("meas2d_filled",			d);
		AppConfig.put("meas2d_SelectMeasures",			J);
		AppConfig.put("obj_linewidth",			C);
		AppConfig.put("obj_filled",			o);
		AppConfig.put("obj_SelectMeasures",			l);
		AppConfig.put("pt_gridtype",			z);
		AppConfig.put("pt_filled",			t);
		AppConfig.put("pt_fixwidth",			s);
		AppConfig.put("pt_borderlinewidth",			y);	
		AppConfig.put("pt_limitPoint",			E);
		AppConfig.put("pt_limitCount",			p);
		AppConfig.put("pt_pointerColor1", c3);
		AppConfig.put("pt_pointerColor2", c4);

		AppConfig.put("pr_lineWidth",			P);
	}


	/**
	 * @return Returns the measure2dLineColor.
	 */
	public final Color getMeasure2dLineColor() {
		return H;
	}
	/**
	 * @return Returns the backColor.
	 */
	public final Color getBackColor() {
		return A;
	}
	/**
	 * @return Returns the pointGridType.
	 */
	public final int getPointGridType() {
		return z;
	}
	/**
	 * @return Returns the pointFilled.
	 */
	public final boolean isPointFilled() {
		return t;
	}
	/**
	 * @return Returns the magWidth.
	 */
	public final int getMagWidth() {
		return r;
	}
	/**
	 * @return Returns the objFilled.
	 */
	public final boolean isObjFilled() {
		return o;
	}
	/**
	 * @return Returns the interpolationType.
	 */
	public final int getInterpolationType() {
		return m;
	}
	
	/**
	 * @return Returns the magHeight.
	 */
	public final int getMagHeight() {
		return e;
	}
	/**
	 * @return Returns the measure2dFilled.
	 */
	public final boolean isMeasure2dFilled() {
		return d;
	}
	/**
	 * @return Returns the measure2dLineWidth.
	 */
	public final int getMeasure2dLineWidth() {
		return b;
	}
	/**
	 * @return Returns the zoomLineWidth.
	 */
	public final int getZoomLineWidth() {
		return L;
	}
	/**
	 * @return Returns the thumbLineColor.
	 */
	public final Color getThumbLineColor() {
		return M;
	}
	/**
	 * @return Returns the measure1dLineWidth.
	 */
	public final int getMeasure1dLineWidth() {
		return K;
	}
	/**
	 * @return Returns the handleSize.
	 */
	public final int getHandleSize() {
		return G;
	}
	/**
	 * @return Returns the zoomLineColor.
	 */
	public final Color getZoomLineColor() {
		return B;
	}
	/**
	 * @return Returns the objLineWidth.
	 */
	public final int getObjLineWidth() {
		return C;
	}
	/**
	 * @return Returns the pointBorderLineWidth.
	 */
	public final int getPointBorderLineWidth() {
		return y;
	}
	/**
	 * @return Returns the measure1dLineColor.
	 */
	public final Color getMeasure1dLineColor() {
		return x;
	}
	/**
	 * @return Returns the noteLineWidth.
	 */
	public final int getNoteLineWidth() {
		return w;
	}
	/**
	 * @return Returns the thumbWidth.
	 */
	public final int getThumbWidth() {
		return v;
	}
	/**
	 * @return Returns the pointFixWidth.
	 */
	public final int getPointFixWidth() {
		return s;
	}
	/**
	 * @return Returns the noteLineColor.
	 */
	public final Color getNoteLineColor() {
		return q;
	}
	/**
	 * @return Returns the thumbLineWidth.
	 */
	public final int getThumbLineWidth() {
		return n;
	}
	/**
	 * @return Returns the storedHandleSize.
	 */
	public final int getStoredHandleSize() {
		// This returns the handle size captured at load or deserialization time, which is
		// unaffected by setHandleSize.
		return storedHandleSize;
	}
	/**
	 * @return Returns the zoomConstrain.
	 */
	public final boolean isZoomConstrain() {
		return u;
	}
	/**
	 * @return Returns the pointLimitPoint.
	 */
	public final boolean isPointLimitPoint() {
		return E;
	}
	/**
	 * @return Returns the pointLimitCount.
	 */
	public final int getPointLimitCount() {
		return p;
	}
	/**
	 * @return Returns the objSelectMeasures.
	 */
	public final boolean[] getObjSelectMeasures() {
		return l;
	}
	/**
	 * @return Returns the measure1dSelectMeasures.
	 */
	public final boolean[] getMeasure1dSelectMeasures() {
		return c;
	}
	/**
	 * @return Returns the measure2dSelectMeasures.
	 */
	public final boolean[] getMeasure2dSelectMeasures() {
		return J;
	}
	/**
	 * @return Returns the noteSelectMeasures.
	 */
	public final boolean[] getNoteSelectMeasures() {
		return F;
	}
	/**
	 * @return Returns the opacity.
	 */
	public final float getOpacity() {
		return i;
	}
	/**
	 * @return Returns the calKeepPos.
	 */
	public final boolean isCalKeepPos() {
		return O;
	}
	/**
	 * @return Returns the profileLineWidth.
	 */
	public final int getProfileLineWidth() {
		return P;
	}
	/**
	 * @return Returns the zoomRoundShape.
	 */
	public final boolean isZoomRoundShape() {
		return Q;
	}

	/**
	 * @return the antialiasing
	 */
	public final boolean isAntialiasing() {
		return a1;
	}

	/**
	 * @return the interpolation
	 */
	public final int getInterpolation() {
		return a2;
	}

	/**
	 * @return the automove
	 */
	public final boolean isAutomove() {
		return a3;
	}

	/**
	 * @return the pointerColor1
	 */
	public final Color getPointerColor1() {
		return c1;
	}

	/**
	 * @return the pointerColor2
	 */
	public final Color getPointerColor2() {
		return c2;
	}

	/**
	 * @return the pointPointerColor1
	 */
	public final Color getPointPointerColor1() {
		return c3;
	}

	/**
	 * @return the pointPointerColor2
	 */
	public final Color getPointPointerColor2() {
		return c4;
	}

	/**
	 * @return the calMaxLength
	 */
	public final int getCalMaxLength() {
		return c5;
	}

	/**
	 * @return the calUpYAxis
	 */
	public final boolean isCalUpYAxis() {
		return a;
	}

	/**
	 * @param measure2dLineColor The measure2dLineColor to set.
	 */
	public final void setMeasure2dLineColor(Color measure2dLineColor) {
		this.H = measure2dLineColor;
	}
	/**
	 * @param backColor The backColor to set.
	 */
	public final void setBackColor(Color backColor) {
		this.A = backColor;
	}
	/**
	 * @param pointGridType The pointGridType to set.
	 */
	public final void setPointGridType(int pointGridType) {
		this.z = pointGridType;
	}
	/**
	 * @param pointFilled The pointFilled to set.
	 */
	public final void setPointFilled(boolean pointFilled) {
		this.t = pointFilled;
	}
	/**
	 * @param magWidth The magWidth to set.
	 */
	public final void setMagWidth(int magWidth) {
		this.r = magWidth;
	}
	/**
	 * @param objFilled The objFilled to set.
	 */
	public final void setObjFilled(boolean objFilled) {
		this.o = objFilled;
	}
	/**
	 * @param interpolationType The interpolationType to set.
	 */
	public final void setInterpolationType(int interpolationType) {
		this.m = interpolationType;
	}
	/**
	 * @param magHeight The magHeight to set.
	 */
	public final void setMagHeight(int magHeight) {
		this.e = magHeight;
	}
	/**
	 * @param measure2dFilled The measure2dFilled to set.
	 */
	public final void setMeasure2dFilled(boolean measure2dFilled) {
		this.d = measure2dFilled;
	}
	/**
	 * @param measure2dLineWidth The measure2dLineWidth to set.
	 */
	public final void setMeasure2dLineWidth(int measure2dLineWidth) {
		this.b = measure2dLineWidth;
	}
	/**
	 * @param zoomLineWidth The zoomLineWidth to set.
	 */
	public final void setZoomLineWidth(int zoomLineWidth) {
		this.L = zoomLineWidth;
	}
	/**
	 * @param thumbLineColor The thumbLineColor to set.
	 */
	public final void setThumbLineColor(Color thumbLineColor) {
		this.M = thumbLineColor;
	}
	/**
	 * @param measure1dLineWidth The measure1dLineWidth to set.
	 */
	public final void setMeasure1dLineWidth(int measure1dLineWidth) {
		this.K = measure1dLineWidth;
	}
	/**
	 * @param handleSize The handleSize to set.
	 */
	public final void setHandleSize(int handleSize) {
		this.G = handleSize;
	}
	/**
	 * @param zoomLineColor The zoomLineColor to set.
	 */
	public final void setZoomLineColor(Color zoomLineColor) {
		this.B = zoomLineColor;
	}
	/**
	 * @param objLineWidth The objLineWidth to set.
	 */
	public final void setObjLineWidth(int objLineWidth) {
		this.C = objLineWidth;
	}
	/**
	 * @param pointBorderLineWidth The pointBorderLineWidth to set.
	 */
	public final void setPointBorderLineWidth(int pointBorderLineWidth) {
		this.y = pointBorderLineWidth;
	}
	/**
	 * @param measure1dLineColor The measure1dLineColor to set.
	 */
	public final void setMeasure1dLineColor(Color measure1dLineColor) {
		this.x = measure1dLineColor;
	}
	/**
	 * @param noteLineWidth The noteLineWidth to set.
	 */
	public final void setNoteLineWidth(int noteLineWidth) {
		this.w = noteLineWidth;
	}
	/**
	 * @param thumbWidth The thumbWidth to set.
	 */
	public final void setThumbWidth(int thumbWidth) {
		this.v = thumbWidth;
	}
	/**
	 * @param pointFixWidth The pointFixWidth to set.
	 */
	public final void setPointFixWidth(int pointFixWidth) {
		this.s = pointFixWidth;
	}
	/**
	 * @param noteLineColor The noteLineColor to set.
	 */
	public final void setNoteLineColor(Color noteLineColor) {
		this.q = noteLineColor;
	}
	/**
	 * @param thumbLineWidth The thumbLineWidth to set.
	 */
	public final void setThumbLineWidth(int thumbLineWidth) {
		this.n = thumbLineWidth;
	}
	/**
	 * @param storedHandleSize The storedHandleSize to set.
	 */
	public final void setStoredHandleSize(int storedHandleSize) {
		this.storedHandleSize = storedHandleSize;
	}
	/**
	 * @param zoomConstrain The zoomConstrain to set.
	 */
	public final void setZoomConstrain(boolean zoomConstrain) {
		this.u = zoomConstrain;
	}
	/**
	 * @param pointLimitPoint The pointLimitPoint to set.
	 */
	public final void setPointLimitPoint(boolean pointLimitPoint) {
		this.E = pointLimitPoint;
	}
	/**
	 * @param pointLimitCount The pointLimitCount to set.
	 */
	public final void setPointLimitCount(int pointLimitCount) {
		this.p = pointLimitCount;
	}
	/**
	 * @param objSelectMeasures The objSelectMeasures to set.
	 */
	public final void setObjSelectMeasures(boolean[] objSelectMeasures) {
		this.l = objSelectMeasures;
	}
	/**
	 * @param measure1dSelectMeasures The measure1dSelectMeasures to set.
	 */
	public final void setMeasure1dSelectMeasures(boolean[] measure1dSelectMeasures) {
		this.c = measure1dSelectMeasures;
	}
	/**
	 * @param noteSelectMeasures The noteSelectMeasures to set.
	 */
	public final void setNoteSelectMeasures(boolean[] noteSelectMeasures) {
		this.F = noteSelectMeasures;
	}
	/**
	 * @param measure2dSelectMeasures The measure2dSelectMeasures to set.
	 */
	public final void setMeasure2dSelectMeasures(boolean[] measure2dSelectMeasures) {
		this.J = measure2dSelectMeasures;
	}
	/**
	 * @param opacity The opacity to set.
	 */
	public final void setOpacity(float opacity) {
		this.i = opacity;
	}
	/**
	 * @param calKeepPos The calKeepPos to set.
	 */
	public final void setCalKeepPos(boolean calKeepPos) {
		this.O = calKeepPos;
	}
	/**
	 * @param profileLineWidth The profileLineWidth to set.
	 */
	public final void setProfileLineWidth(int profileLineWidth) {
		this.P = profileLineWidth;
	}
	/**
	 * @param zoomRoundShape The zoomRoundShape to set.
	 */
	public final void setZoomRoundShape(boolean zoomRoundShape) {
		this.Q = zoomRoundShape;
	}

	/**
	 * @param antialiasing the antialiasing to set
	 */
	public final void setAntialiasing(boolean antialiasing) {
		this.a1 = antialiasing;
	}

	/**
	 * @param interpolation the interpolation to set
	 */
	public final void setInterpolation(int interpolation) {
		this.a2 = interpolation;
	}

	/**
	 * @param automove the automove to set
	 */
	public final void setAutomove(boolean automove) {
		this.a3 = automove;
	}

	/**
	 * @param pointerColor1 the pointerColor1 to set
	 */
	public final void setPointerColor1(Color pointerColor1) {
		this.c1 = pointerColor1;
	}

	/**
	 * @param pointerColor2 the pointerColor2 to set
	 */
	public final void setPointerColor2(Color pointerColor2) {
		this.c2 = pointerColor2;
	}

	/**
	 * @param pointPointerColor2 the pointPointerColor2 to set
	 */
	public final void setPointPointerColor2(Color pointPointerColor2) {
		this.c4 = pointPointerColor2;
	}

	/**
	 * @param pointPointerColor1 the pointPointerColor1 to set
	 */
	public final void setPointPointerColor1(Color pointPointerColor1) {
		this.c3 = pointPointerColor1;
	}

	/**
	 * @param calMaxLength the calMaxLength to set
	 */
	public final void setCalMaxLength(int calMaxLength) {
		this.c5 = calMaxLength;
	}

	/**
	 * @param calUpYAxis the calUpYAxis to set
	 */
	public final void setCalUpYAxis(boolean calUpYAxis) {
		this.a = calUpYAxis;
	}
	
	/**
	 * Custom deserialization. For file version 1.22001, fields are read by name with per-field
	 * defaults. Every other version uses default field matching.
	 */
	private void readObject(final ObjectInputStream ois) throws IOException, ClassNotFoundException {
		// The version comes from the file currently being read, not from this stream.
		final Float version = FileIOBase.getFileVersion();
		
		// This is an exact float comparison, so only that precise version takes the by-name path.
		if(version.floatValue() == 1.22001f) {
			ObjectInputStream.GetField gf = ois.readFields();
			
			try {
				G	= gf.get("G", 6);
				// The stored size mirrors the deserialized value, as it does in loadDisplayPrefs.
				storedHandleSize = G;
				// A field absent from the stream falls back to the given default, so older streams
				// missing newer fields still load.
				A = (Color)gf.get("A", AppConfig.defaultBackColor);
				i	= gf.get("i", 1f);
				a1 = gf.get("a1", false);
				a2 = gf.get("a2", 0);
				a3 = gf.get("a3", false);
				M = (Color)gf.get("M", AppConfig.defaultThumbLineColor);
				n = gf.get("n", 1);
				v = gf.get("v", 150);
				c1 = (Color)gf.get("c1", AppConfig.defaultPointerColor1);
				c2 = (Color)gf.get("c2", AppConfig.defaultPointerColor2);
					
				//scope (zoom)
				r	= gf.get("r", 200);
				e	= gf.get("e", 200);		
				u = gf.get("u", true);
				L = gf.get("L", 1);
				B = (Color)gf.get("B", AppConfig.defaultZoomLineColor);
				m		= gf.get("m", 1);
				Q		= gf.get("Q", false);
					
				//calibration 
				O = gf.get("O", false);
				c5 = gf.get("c5", 200);
				a = gf.get("a", false);
			
				//note		
				w = gf.get("w", 2);
				q = (Color)gf.get("q", AppConfig.defaultNoteLineColor);
				F	= (boolean[]) gf.get("F", AppConfig.defaultNoteSelectMeasures);
			
				//meas1d		
				K = gf.get("K", 2);
				x = (Color)gf.get("x", AppConfig.defaultMeasure1dLineColor);
				c	= (boolean[]) gf.get("c", AppConfig.defaultMeasure1dSelectMeasures);
			
				//meas2d		
				b	= gf.get("b", 1);
				H	= (Color)gf.get("H", AppConfig.defaultMeasure2dLineColor);
				d		= gf.get("d", false);
				J		= (boolean[]) gf.get("J", AppConfig.defaultMeasure2dSelectMeasures);
					
				//object
				C		= gf.get("C", 1);
				o		= gf.get("o", false);
				l	= (boolean[]) gf.get("l", AppConfig.defaultObjSelectMeasures);			
		
				//point
				z		= gf.get("z", 1);
				t		= gf.get("t", true);
				s		= gf.get("s", 10);
				y		= gf.get("y", 2);
				E		= gf.get("E", false);
				p		= gf.get("p", 250);
				c3 = (Color)gf.get("c3", AppConfig.defaultPointPointerColor1);
				c4 = (Color)gf.get("c4", AppConfig.defaultPointPointerColor2);
			
				//profile
				P		= gf.get("P", 1);
						
			} catch(IllegalArgumentException e) {
				e.printStackTrace();
			}
		} else {
			ois.defaultReadObject();
		}
		
		// Files older than 1.20001 have no usable pointer colours or calibration max length, so
		// these are forced to defaults after reading.
		if(version.floatValue() < 1.20001f) {
			c1 = AppConfig.defaultPointerColor1;
			c2 = AppConfig.defaultPointerColor2;
			
			c3 = AppConfig.defaultPointPointerColor1;
			c4 = AppConfig.defaultPointPointerColor2;
			
			c5 = 200;
		}
	}
}

/*
 * Holds one detected face: its id, its landmark points (treated as fractions of the image size,
 * since they are multiplied by the image width and height), its face rect, its aspect ratio, and a
 * set of per-feature beauty values. getFaceAdjustment and getFaceAdjustmentExtra build
 * filter-config objects from chosen landmarks on their first successful call, then copy the
 * current beauty values into them on every call. computeCardImport fits a card frame of a given
 * aspect ratio around landmark 46 and the eye landmarks 104 and 105. The parcel layout starts with
 * a marker string and a version, so parcels written without that header still read. copy() makes a
 * deep copy through a parcel round trip.
 */
package com.lannovo.uisdk.beauty.bean;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.lannovo.uisdk.bean.CardImportResult;
import com.lannovo.uisdk.ui.card.widget.TestDrawView;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.MiscUtils;

public class BeautyFaceInfo implements Parcelable {

	private int faceId;
	/**
	 * Owned copies made by copyPoints. The constructor and copyFrom never leave this null; a null
	 * input becomes an empty array.
	 */
	private PointF[] facePoints;
	/**
	 * getFaceRect hands out this same instance, so a caller that edits it edits this face; the
	 * constructor and copyFrom fill it with set() rather than keeping the caller's rect.
	 */
	private RectF faceRect = new RectF();
	private float aspectRatio;

	private float faceWidth = 0;
	//下巴宽度
	private float chinWidth;
	//下巴高度
	private float chinHeight;
	//脸部高度
	private float faceHeight;
	//鼻子宽度
	private float noseWidth;
	//鼻子高度
	private float noseHeight;
	//微笑
	private float smile;
	//眼睛斜率
	private float eyeSlant;
	//两眼间距
	private float eyeDistance;
	//眼睛宽度
	private float eyeWidth;
	//眼睛高度
	private float eyeHeight;
	//上嘴唇
	private float lipUpper;
	//下嘴唇
	private float lipLower;
	//嘴巴宽度
	private float mouthWidth;
	//大眼
	private float bigEyes = 0;
	//瘦脸
	private float faceLift = 0;


	/**
	 * transient only affects Java serialization; writeToParcel and the Parcel constructor still
	 * carry hairInfo right after the version header.
	 */
	private transient FaceHairInfo hairInfo = new FaceHairInfo();

	/**
	 * Points and rect are copied, so later changes to the caller's objects do not reach this face;
	 * a null rect leaves faceRect at all zeros.
	 */
	public BeautyFaceInfo(int faceId, float aspectRatio, RectF faceRectF, PointF[] facePoints) {
		this.faceId = faceId;
		this.aspectRatio = aspectRatio;
		this.facePoints = copyPoints(facePoints);
		if (faceRectF != null) {
			faceRect.set(faceRectF);
		}
	}

	/**
	 * Builds a new PointF for every entry, so the two arrays share no objects; a null array gives
	 * length 0, which makes the landmark-based getters below return null rather than index out of
	 * range.
	 */
	private PointF[] copyPoints(PointF[] facePoints) {
		if (null == facePoints) {
			return new PointF[0];
		}
		PointF[] pts = new PointF[facePoints.length];
		for (int i = 0; i < facePoints.length; i++) {
			pts[i] = new PointF(facePoints[i].x, facePoints[i].y);
		}
		return pts;
	}

	public static double distance(float x1, float y1, float x2, float y2) {
		return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}



	/**
	 * Law of cosines: a and c both meet at (x1,y1), so the result is the angle at that first
	 * point, in degrees. Example: (100,200), (300,240), (300,200) gives a≈203.96, b=40, c=200,
	 * cos≈0.9806, about 11.3 degrees.
	 */
	private static float computeAngle(int x1, int y1, int x2, int y2, int x3, int y3) {
		float angle = 0;
		double a = distance(x2, y2, x1, y1);
		double b = distance(x2, y2, x3, y3);
		double c = distance(x1, y1, x3, y3);

		// 求弧度
		double cosV = (a * a + c * c - b * b) / (2 * a * c);
		// Rounding can push the ratio just above 1, where acos would return NaN; only the upper
		// bound is clamped.
		if (cosV > 1) {
			cosV = 1;
		}
		angle = (float) (Math.acos(cosV) * 180 / Math.PI);
		return angle;
	}

	public static float calcAngle(int x1, int y1, int x2, int y2, int x3, int y3) {
		return computeAngle(x1, y1, x2, y2, x3, y3);
	}

	/**
	 * Works in whole pixels because callers pass Points already truncated from the scaled
	 * landmarks.
	 */
	private float pointDistance(Point p1, Point p2) {
		int xLen = Math.abs(p1.x - p2.x);
		int yLen = Math.abs(p1.y - p2.y);

		return (float) Math.sqrt((double) (xLen * xLen + yLen * yLen));
	}


	public float getSmile() {
		return smile;
	}

	public float getBigEyes() {
		return bigEyes;
	}

	public float getFaceLift() {
		return faceLift;
	}

	/**
	 * 重置大眼 和 瘦脸
	 */
	public void resetEyesAndLift() {
		bigEyes = 0;
		faceLift = 0;
	}

	/**
	 * Clears the fourteen shape measurements but leaves bigEyes and faceLift, which only
	 * resetEyesAndLift clears.
	 */
	public void resetAll() {
		faceWidth = 0;
		chinWidth = 0;
		chinHeight = 0;
		faceHeight = 0;
		noseWidth = 0;
		noseHeight = 0;
		smile = 0;
		eyeSlant = 0;
		eyeDistance = 0;
		eyeWidth = 0;
		eyeHeight = 0;
		lipUpper = 0;
		lipLower = 0;
		mouthWidth = 0;
	}



	/**
	 * Copies identity, geometry and hair only; the beauty values and the cached adjustment objects
	 * stay as they were. copyBeautyParams copies the values instead.
	 */
	public void copyFrom(BeautyFaceInfo beautyFaceInfo){

		faceId = beautyFaceInfo.faceId;
		aspectRatio = beautyFaceInfo.aspectRatio;
		facePoints = copyPoints(beautyFaceInfo.facePoints);

		final RectF rectF2copy = beautyFaceInfo.faceRect;
		if (null != rectF2copy)
			faceRect.set(rectF2copy);

		// getHairInfo creates an empty info when the source has none, so this never calls copy()
		// on null.
		hairInfo = beautyFaceInfo.getHairInfo().copy();


	}


	public void setChinHeight(float chinHeight) {
		this.chinHeight = chinHeight;
	}

	public void setChinWidth(float chinWidth) {
		this.chinWidth = chinWidth;
	}

	public void setEyeDistance(float eyeDistance) {
		this.eyeDistance = eyeDistance;
	}

	public void setEyeHeight(float eyeHeight) {
		this.eyeHeight = eyeHeight;
	}

	public void setEyeSlant(float eyeSlant) {
		this.eyeSlant = eyeSlant;
	}

	public void setEyeWidth(float eyeWidth) {
		this.eyeWidth = eyeWidth;
	}

    /**
     * Copies all sixteen beauty values but no geometry; a null source leaves this face unchanged.
     */
    public void copyBeautyParams(BeautyFaceInfo beauty) {
        if (beauty == null) {
            return;
        }
        this.faceWidth = beauty.getFaceWidth();
        this.chinWidth = beauty.getChinWidth();
        this.chinHeight = beauty.getChinHeight();
        this.faceHeight = beauty.getFaceHeight();
        this.noseWidth = beauty.getNoseWidth();
        this.noseHeight = beauty.getNoseHeight();
        this.smile = beauty.getSmile();
        this.eyeSlant = beauty.getEyeSlant();
        this.eyeDistance = beauty.getEyeDistance();
        this.eyeWidth = beauty.getEyeWidth();
        this.eyeHeight = beauty.getEyeHeight();
        this.lipUpper = beauty.getLipUpper();
        this.lipLower = beauty.getLipLower();
        this.mouthWidth = beauty.getMouthWidth();
        // 美颜接口属性
        this.bigEyes = beauty.getBigEyes();
        this.faceLift = beauty.getFaceLift();
    }

	public void setFaceWidth(float faceWidth) {
		this.faceWidth = faceWidth;
	}

	public void setFaceHeight(float faceHeight) {
		this.faceHeight = faceHeight;
	}

	public void setHairInfo(FaceHairInfo hairInfo) {
		this.hairInfo = hairInfo;
	}

	public void setLipLower(float lipLower) {
		this.lipLower = lipLower;
	}

	public void setLipUpper(float lipUpper) {
		this.lipUpper = lipUpper;
	}

	public void setMouthWidth(float mouthWidth) {
		this.mouthWidth = mouthWidth;
	}

	public void setNoseHeight(float noseHeight) {
		this.noseHeight = noseHeight;
	}

	public void setNoseWidth(float noseWidth) {
		this.noseWidth = noseWidth;
	}

	public void setSmile(float smile) {
		this.smile = smile;
	}

	public void setBigEyes(float bigEyes) {
		this.bigEyes = bigEyes;
	}

    /**
     * 计算导入后的卡片框
     *
     * @param cardAspectRatio 卡片比例
     */
    public CardImportResult computeCardImport(TestDrawView testDrawView, Bitmap cardBitmap, int testWidth , int testHeight, float cardAspectRatio) {
        // Landmark 46 becomes the frame centre; the method reads index 105 as well, so facePoints
        // needs at least 106 entries.
        PointF point = facePoints[46];
        //剪切出合适比例的框
        final int baseWidth = 1080;
        // The frame is built in a fixed 1080-wide space; for cardAspectRatio 0.75 the height is
        // 1440.
        final int baseHeight = (int) (baseWidth / cardAspectRatio);
        float imageRatio = testWidth / 1.0F / testHeight;
        //卡片框
        RectF clipRectfTemp = new RectF();
        //bitmap 区域
        RectF showRectf = new RectF();
        MiscUtils.fixShowRectByExpanding(imageRatio, baseWidth, baseHeight, clipRectfTemp);
        MiscUtils.fixShowRectFByExpanding(imageRatio, baseWidth, baseHeight, showRectf);
        // Shifts the frame so landmark 46 lands in its middle; e.g. point.x 0.4 gives x = 108.
        float x = (0.5F - point.x) * baseWidth;
        float y = (0.5F - point.y) * baseHeight;

        //两个目点
        PointF eyeLeft = facePoints[104];
        PointF eyeRight = facePoints[105];

        clipRectfTemp.offset(x, y);


        //旋转
        Point start = new Point((int) (eyeLeft.x * testWidth), (int) (eyeLeft.y * testHeight));
        Point align2 = new Point((int) (eyeRight.x * testWidth), (int) (eyeRight.y  * testHeight));
        // The rotation path only runs when the eyes are at different pixel heights; level eyes
        // take the simpler scale-only path below.
        if (start.y != align2.y) {
            // The third point lies level with the left eye under the right one, so the angle is
            // the tilt of the eye line. Example: eyes at (100,200) and (300,240) give 11 after the
            // int cast.
            int angle = (int) calcAngle(start.x, start.y, align2.x, align2.y, align2.x, start.y);
            // A right eye higher than the left (smaller y) flips the sign, so the angle carries
            // the direction of the tilt.
            if (start.y > align2.y) {
                angle = -angle;
            }


            //卡片的四个角
            float[] flts0 = new float[]{clipRectfTemp.left, clipRectfTemp.top};
            float[] flts1 = new float[]{clipRectfTemp.right, clipRectfTemp.top};
            float[] flts2 = new float[]{clipRectfTemp.left, clipRectfTemp.bottom};
            float[] flts3 = new float[]{clipRectfTemp.right, clipRectfTemp.bottom};
            //原始框的中心点
            float[] flts4 = new float[]{baseWidth * 0.5F, baseHeight * 0.5F};



            // The corners and the base centre are rotated together about the frame centre so that
            // each later matrix can act on the same five points.
            Matrix m = new Matrix();
            //旋转到水平
            m.postRotate(-angle, clipRectfTemp.centerX(), clipRectfTemp.centerY());
            //旋转后的四个角和中心点的坐标
            float[] rh1 = new float[2];
            float[] rh2 = new float[2];
            float[] rh3 = new float[2];
            float[] rh4 = new float[2];
            float[] rh5 = new float[2];
            m.mapPoints(rh1, flts0);
            m.mapPoints(rh2, flts1);
            m.mapPoints(rh3, flts2);
            m.mapPoints(rh4, flts3);
            m.mapPoints(rh5, flts4);

            //旋转后的卡片框
            RectF rotatedClipRectf = new RectF();
            // mapRect gives the axis-aligned bounds of the rotated frame, which are wider than the
            // frame itself whenever the angle is not zero.
            m.mapRect(rotatedClipRectf, clipRectfTemp);


            Matrix m1 = new Matrix();
            //把图片旋转到水平
            m1.postRotate(-angle, testWidth * 0.5F, testHeight * 0.5F);
            RectF rotatedRectf = new RectF(0, 0, testWidth, testHeight);
            RectF rotatedRectf2 = new RectF();
            m1.mapRect(rotatedRectf2, rotatedRectf);


            //两眼间距相对于旋转后图片宽度的比例
            float distance = pointDistance(start, align2) / rotatedRectf2.width();



            //要求两眼间距 占框的宽度21.26%
            float scaleA = (0.21264368F * baseWidth) / (distance * rotatedClipRectf.width());




            // scaleA makes the eye span a fixed share of the base width. Example: distance 0.2 and
            // rotated frame width 1080 give 229.66 / 216 ≈ 1.063.
            Matrix m2 = new Matrix();
            //缩放到对应的比例
            m2.postScale(scaleA, scaleA, rotatedClipRectf.centerX(), rotatedClipRectf.centerY());

            //旋转 缩放后 四个角和中心点 的坐标
            float[] rh1s = new float[2];
            float[] rh2s = new float[2];
            float[] rh3s = new float[2];
            float[] rh4s = new float[2];
            float[] rh5s = new float[2];
            m2.mapPoints(rh1s, rh1);
            m2.mapPoints(rh2s, rh2);
            m2.mapPoints(rh3s, rh3);
            m2.mapPoints(rh4s, rh4);
            m2.mapPoints(rh5s, rh5);

            // The translation moves the scaled base centre back to (baseWidth/2, baseHeight/2), so
            // scaling and rotating do not drift the frame away from the base frame.
            Matrix m3 = new Matrix();
            //移动到 和原始框 重合
            m3.postTranslate(flts4[0] - rh5s[0], flts4[1] - rh5s[1]);

            //移动后的 四个角和中心点 的坐标
            float[] fts1 = new float[2];
            float[] fts2 = new float[2];
            float[] fts3 = new float[2];
            float[] fts4 = new float[2];
            float[] fts5 = new float[2];
            m3.mapPoints(fts1, rh1s);
            m3.mapPoints(fts2, rh2s);
            m3.mapPoints(fts3, rh3s);
            m3.mapPoints(fts4, rh4s);
            m3.mapPoints(fts5, rh5s);

            Matrix m4 = new Matrix();
            // Turns back by +angle around the corner centroid. This undoes the earlier -angle, so the
            // corners are axis aligned again.
            float centerX = (fts1[0] + fts2[0] + fts3[0] + fts4[0]) / 4;
            float centerY = (fts1[1] + fts2[1] + fts3[1] + fts4[1]) / 4;
            m4.postRotate(angle, centerX ,centerY);

            //还原原始框的 四个角和中心点 的坐标
            float[] fts1s = new float[2];
            float[] fts2s = new float[2];
            float[] fts3s = new float[2];
            float[] fts4s = new float[2];
            float[] fts5s = new float[2];
            m4.mapPoints(fts1s, fts1);
            m4.mapPoints(fts2s, fts2);
            m4.mapPoints(fts3s, fts3);
            m4.mapPoints(fts4s, fts4);
            m4.mapPoints(fts5s, fts5);


            // Corners 0 and 3 started as top-left and bottom-right; after turning back they are
            // axis aligned again and serve directly as left/top and right/bottom.
            RectF newCardRectf = new RectF(fts1s[0], fts1s[1], fts4s[0], fts4s[1]);
            // Normalised by base size, so the card rect is in 0..1 of the base frame. The angle
            // is returned beside it for the caller to apply.
            final RectF cardRectf = new RectF(newCardRectf.left * 1.0F / baseWidth, newCardRectf.top * 1.0F / baseHeight, newCardRectf.right * 1.0F / baseWidth, newCardRectf.bottom * 1.0F / baseHeight);


            // TEST
            {
                // Debug drawing: the callback outlines the normalised card rect in red over the
                // view and draws both diagonals in blue.
                testDrawView.setCallback(new TestDrawView.DrawCallback() {
                    @Override
                    public void onDrawing(Canvas canvas) {
                        Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        paint.setColor(Color.RED);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(10);


                        canvas.drawRect(new RectF(cardRectf.left * canvas.getWidth(),  cardRectf.top * canvas.getHeight(), cardRectf.right * canvas.getWidth(), cardRectf.bottom * canvas.getHeight()), paint);


                        paint.setColor(Color.BLUE);
                        canvas.drawLine(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
                        canvas.drawLine(canvas.getWidth(), 0, 0,  canvas.getHeight(), paint);

                    }
                });
                // Redraws the view after 1000 ms so that the new callback is used.
                testDrawView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        testDrawView.postInvalidate();
                    }
                }, 1000);
            }



            // The angle is whole degrees with the sign chosen above.
            return new CardImportResult(cardRectf, angle);
        }else {
            // Eyes level: the span is the x gap only. Example: span 0.25 and frame width 1080 give
            // scale 229.66 / 270 ≈ 0.85.
            float eyeSpan = Math.abs(eyeRight.x - eyeLeft.x);
            float scale = 0.21264368F * baseWidth / (eyeSpan * clipRectfTemp.width());


            Matrix matrix = new Matrix();
            // This path scales about the base centre, not the frame centre, and never rotates.
            matrix.postScale(scale, scale, baseWidth * 0.5F, baseHeight * 0.5F);
            RectF newClipRectf = new RectF();
            matrix.mapRect(newClipRectf, clipRectfTemp);


            RectF newCardRectf = new RectF(newClipRectf.left, newClipRectf.top, newClipRectf.right, newClipRectf.bottom);
            newCardRectf = new RectF(newCardRectf.left * 1.0F / baseWidth, newCardRectf.top * 1.0F / baseHeight, newCardRectf.right * 1.0F / baseWidth, newCardRectf.bottom * 1.0F / baseHeight);



            // Angle 0 tells the caller no rotation is needed.
            return new CardImportResult(newCardRectf, 0);
        }
    }

    public void setFaceLift(float faceLift) {
		this.faceLift = faceLift;
	}

	public PupilSpanInfo getPupilSpanInfo() {

		// Landmarks 104 and 105; returns their horizontal gap and their midpoint.
		PointF p1 = facePoints[104];
		PointF p2 = facePoints[105];

		float xSpan = Math.abs(p2.x - p1.x);
		PointF p = new PointF((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);

		return new PupilSpanInfo(xSpan, p);
	}

	public NoseTipInfo getNoseTipInfo() {
		// Span is the horizontal gap between landmarks 1 and 31; the centre is a copy of landmark
		// 16, so callers cannot move this face's point.
		PointF p1 = facePoints[1];
		PointF p2 = facePoints[31];

		float xSpan = Math.abs(p2.x - p1.x);

		PointF p = facePoints[16];

		return new NoseTipInfo(xSpan, new PointF(p.x, p.y));
	}


	public BeautyFaceInfo copy() {
		// Round-trips through writeToParcel and the Parcel constructor, so every parcelled field,
		// including hair and the cached adjustments, is copied.
		Parcel out = Parcel.obtain();
		this.writeToParcel(out, 0);
		out.setDataPosition(0);
		BeautyFaceInfo beautyFaceInfo = new BeautyFaceInfo(out);
		out.recycle();
		return beautyFaceInfo;
	}

	public boolean isSameBeauty(BeautyFaceInfo beautyFaceInfo) {
		if (null == beautyFaceInfo) {
			return false;
		}

		// Compares only these fields, and facePoints by reference, so two faces with equal but
		// separately copied arrays are not the same; the other beauty values are ignored.
		if (beautyFaceInfo.faceId == this.faceId
				&& beautyFaceInfo.facePoints == this.facePoints
				&& beautyFaceInfo.faceLift == this.faceLift
				&& beautyFaceInfo.bigEyes == this.bigEyes
				&& beautyFaceInfo.eyeDistance == this.eyeDistance
				&& beautyFaceInfo.smile == this.smile
				&& beautyFaceInfo.faceWidth == this.faceWidth
		) {
			return true;
		}
		return false;
	}

	public float getChinHeight() {
		return chinHeight;
	}

	public float getChinWidth() {
		return chinWidth;
	}

	public float getEyeDistance() {
		return eyeDistance;
	}

	public float getEyeHeight() {
		return eyeHeight;
	}

	public float getEyeSlant() {
		return eyeSlant;
	}

	public float getEyeWidth() {
		return eyeWidth;
	}

	private VisualFilterConfig.FaceAdjustment faceAdjustment;

	public VisualFilterConfig.FaceAdjustment getFaceAdjustment() {
		// Built once from copied landmarks and reused; later changes to facePoints through
		// copyFrom do not reach the cached object.
		if (faceAdjustment == null) {
			PointF[] copy = copyPoints(facePoints);
			// Fewer than 106 points returns null without caching, so a later call tries again.
			if (copy.length < 106) {
				return null;
			}
			faceAdjustment = new VisualFilterConfig.FaceAdjustment();
			faceAdjustment.setFacePoints(new PointF[]{
					copy[4],
					copy[16],
					copy[28],
					copy[46],
					//两个瞳孔
					copy[104],
					copy[105],
					copy[0],
					copy[32],
					copy[7],
					copy[26],
					copy[12],
					copy[21]
			});
		}

		// The cached object gets the current values on every call, so slider changes show without
		// rebuilding it.
		faceAdjustment.setBigEyes(bigEyes);
		faceAdjustment.setFaceLift(faceLift);
		return faceAdjustment;
	}

	public int getFaceId() {
		return faceId;
	}

	public float getFaceWidth() {
		return faceWidth;
	}

	public RectF getFaceRect() {
		return faceRect;
	}

	private VisualFilterConfig.FaceAdjustmentExtra faceAdjustmentExtra;


    public VisualFilterConfig.FaceAdjustmentExtra getFaceAdjustmentExtra() {
        if (faceAdjustmentExtra == null) {
            PointF[] copy = copyPoints(facePoints);
            // Indices used below go up to 102.
            if (copy.length < 105) {
                return null;
            }
            faceAdjustmentExtra = new VisualFilterConfig.FaceAdjustmentExtra();

            PointF[] leftSideFaces = new PointF[]{copy[0], copy[4], copy[8], copy[13]};
            PointF[] rightSideFaces = new PointF[]{copy[33], copy[28], copy[25], copy[20]};
            PointF[] noseWing = new PointF[]{copy[47], copy[51]};
            PointF[] newLeftEyes = new PointF[]{copy[55], copy[54], copy[53], copy[52], copy[57], copy[56]};
            PointF[] newRightEyes = new PointF[]{copy[58], copy[59], copy[60], copy[61], copy[62], copy[63]};
            PointF[] newLip = new PointF[]{copy[84], copy[86], copy[88], copy[90], copy[92], copy[94]};
            PointF nose = copy[16];
            PointF newEye10 = copy[98];
            PointF newEye11 = copy[102];


			// aspectRatio is passed with the points; it is fixed when the cache is first built.
			faceAdjustmentExtra.setFacePoints(aspectRatio, leftSideFaces, rightSideFaces, nose, noseWing, newLeftEyes, newRightEyes,newLip,newEye10,newEye11);
        }

		// Thirteen values are refreshed on every call; faceHeight is not among them.
		faceAdjustmentExtra.setFaceWidth(faceWidth);
		faceAdjustmentExtra.setChinWidth(chinWidth);
		faceAdjustmentExtra.setChinHeight(chinHeight);
		faceAdjustmentExtra.setEyeDistance(eyeDistance);
		faceAdjustmentExtra.setEyeSlant(eyeSlant);
		faceAdjustmentExtra.setEyeWidth(eyeWidth);
		faceAdjustmentExtra.setEyeHeight(eyeHeight);
		faceAdjustmentExtra.setNoseWidth(noseWidth);
		faceAdjustmentExtra.setNoseHeight(noseHeight);
		faceAdjustmentExtra.setMouthWidth(mouthWidth);
		faceAdjustmentExtra.setLipLower(lipLower);
		faceAdjustmentExtra.setLipUpper(lipUpper);
		faceAdjustmentExtra.setSmile(smile);

		return faceAdjustmentExtra;
	}

	public float getFaceHeight() {
		return faceHeight;
	}

	@Override
	public String toString() {
		return "BeautyFaceInfo{" +
				"hash=" + hashCode() +
				", faceId=" + faceId +
				", mFaceRectF=" + faceRect +
				", mAspectRatio=" + aspectRatio +
				", mHairInfo=" + hairInfo +
				'}';
	}

	public FaceHairInfo getHairInfo() {
		// The Parcel constructor can read a null hair info, so it is created here on first use.
		if (hairInfo == null) {
			hairInfo = new FaceHairInfo();
		}
		return hairInfo;
	}

	public float getLipLower() {
		return lipLower;
	}

	public float getLipUpper() {
		return lipUpper;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final String MARK_VERSION = "220318BeautyFace";
	private static final int CUR_VERSION = 1;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor reads fields in exactly this order; the marker and version must
		// come first so it can recognise this layout.
		dest.writeString(MARK_VERSION);
		dest.writeInt(CUR_VERSION);
		dest.writeParcelable(hairInfo, flags);

		dest.writeInt(faceId);
		dest.writeTypedArray(facePoints, flags);
		dest.writeParcelable(faceRect, flags);
		dest.writeFloat(aspectRatio);
		dest.writeFloat(faceWidth);
		dest.writeFloat(chinWidth);
		dest.writeFloat(chinHeight);
		dest.writeFloat(faceHeight);
		dest.writeFloat(noseWidth);
		dest.writeFloat(noseHeight);
		dest.writeFloat(smile);
		dest.writeFloat(eyeSlant);
		dest.writeFloat(eyeDistance);
		dest.writeFloat(eyeWidth);
		dest.writeFloat(eyeHeight);
		dest.writeFloat(lipUpper);
		dest.writeFloat(lipLower);
		dest.writeFloat(mouthWidth);
		dest.writeFloat(bigEyes);
		dest.writeFloat(faceLift);
		// Either cached object may still be null here if its getter was never called.
		dest.writeParcelable(faceAdjustmentExtra, flags);
		dest.writeParcelable(faceAdjustment, flags);
	}

	public float getMouthWidth() {
		return mouthWidth;
	}

	public float getNoseHeight() {
		return noseHeight;
	}

	public float getNoseWidth() {
		return noseWidth;
	}

	protected BeautyFaceInfo(Parcel in) {
		// Remembers where the data starts so a parcel without the marker can be reread from the
		// same spot.
		int pos = in.dataPosition();
		String oialMask = in.readString();
		if (MARK_VERSION.equals(oialMask)) {
			int version = in.readInt();
			if (version >= 1) {
				// Only version 1 and later carry hair info; otherwise hairInfo keeps the empty
				// instance from its field initialiser.
				hairInfo = in.readParcelable(FaceHairInfo.class.getClassLoader());
			}
		} else {
			// No marker: rewind and read the header-less layout, in which the first value is
			// faceId.
			in.setDataPosition(pos);
		}

		faceId = in.readInt();
		facePoints = in.createTypedArray(PointF.CREATOR);
		// This replaces the instance from the field initialiser with the one read from the parcel.
		faceRect = in.readParcelable(RectF.class.getClassLoader());
		aspectRatio = in.readFloat();
		faceWidth = in.readFloat();
		chinWidth = in.readFloat();
		chinHeight = in.readFloat();
		faceHeight = in.readFloat();
		noseWidth = in.readFloat();
		noseHeight = in.readFloat();
		smile = in.readFloat();
		eyeSlant = in.readFloat();
		eyeDistance = in.readFloat();
		eyeWidth = in.readFloat();
		eyeHeight = in.readFloat();
		lipUpper = in.readFloat();
		lipLower = in.readFloat();
		mouthWidth = in.readFloat();
		bigEyes = in.readFloat();
		faceLift = in.readFloat();
		// Reads back the cached adjustment objects, so a copy keeps them without rebuilding.
		faceAdjustmentExtra = in.readParcelable(VisualFilterConfig.FaceAdjustmentExtra.class.getClassLoader());
		faceAdjustment = in.readParcelable(VisualFilterConfig.FaceAdjustment.class.getClassLoader());
	}

	public static final Creator<BeautyFaceInfo> CREATOR = new Creator<BeautyFaceInfo>() {
		@Override
		public BeautyFaceInfo createFromParcel(Parcel source) {
			// Delegates to the protected Parcel constructor, which reads both layouts.
			return new BeautyFaceInfo(source);
		}

		@Override
		public BeautyFaceInfo[] newArray(int size) {
			return new BeautyFaceInfo[size];
		}
	};
}

package com.brilevan.animatedscenelib;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class ParticleEngine {
	private final String LOG_TAG="ParticleEngine";
	
	public Particle[] mParticles;
	
	private HashMap<Integer, Point> mTypes=new HashMap<Integer, Point>();
	
	private final Random mRandom=new Random();
	
	public long mStartTime=0L, mPauseTime=0L;
	private  long mTimeSpentInPause=0;
	private float mSpeedPixSec;
	private int mMaxTypeHeight=0, mMaxTypeWidth=0; // largest dimensions among the registered types
	/**
	 * Starts high so the first registered height becomes the minimum.
	 */
	private int mMinTypeHeight=99999;
    
    private Rect mRect;
    private int mRectHeight;
    private int mSpacing;
    
    private boolean mRandomizeInStripes;
	private int mStripeWidth;
	
	private void updateTypeVariables() { // finds maximum & minimum height & width among the registered types
		mMaxTypeHeight=mMaxTypeWidth=0;
		mMinTypeHeight=99999;
		for (int k:mTypes.keySet()) {
			Point point = mTypes.get(k);
			mMaxTypeHeight = Math.max(mMaxTypeHeight, point.y);
			mMinTypeHeight = Math.min(mMinTypeHeight, point.y);
			mMaxTypeWidth = Math.max(mMaxTypeWidth, point.x);
		}
	}
	
	
	public class Particle {
        public float x;
        public final float y0; // starting height position
        public float y;
		public int type;
		public int speedAdjust; // will adjust speed up or down, depending on random
		public int width;
		public int height;
		public boolean candidateToWrap;

		public Particle(int type, float x, float y) {
			this.x=x;
			this.y=this.y0=y;
			this.type=type;
			speedAdjust=Integer.MIN_VALUE; // not set yet
			candidateToWrap=true;
		}

	}
	
	public void setRect(int left, int top, int right, int bottom) {
		setRect(left, top, right, bottom, 0);
	}
	public void setRect(int left, int top, int right, int bottom, int spacing) {
		// Empty or inverted bounds are ignored and the previous rect is kept.
		if (left < right && top < bottom) {
			if (mRect==null) {
				mRect=new Rect(left, top, right, bottom);
			} else {
				mRect.set(left, top, right, bottom);
			}
			mSpacing=spacing;
			mRectHeight=mRect.height();
			
			updateTypeVariables();
		} else {
			Log.d(LOG_TAG, "invalid rect bounds");;
		}
	}
	
	public void addType(int typeId, int typeWidth, int typeHeight) {
		// Types with zero or negative size are not registered.
		if (typeWidth>0 && typeHeight>0) {
			mTypes.put(typeId, new Point(typeWidth, typeHeight));
			mMaxTypeHeight=Math.max(mMaxTypeHeight, typeHeight);
			mMaxTypeWidth=Math.max(mMaxTypeWidth, typeWidth);
			mMinTypeHeight=Math.min(mMinTypeHeight, typeHeight);
		} else {
			Log.d(LOG_TAG, String.format("Adding type #%d, (%dx%d) failed, wrong dimentions",typeId, typeWidth, typeHeight));
		}
	}
	
	public void removeType(int id) {
		mTypes.remove(id);
		// The ids that wrapping particles pick from must not hold the removed type.
		mTypeIDs=new Integer[mTypes.size()];
		mTypes.keySet().toArray(mTypeIDs);
		updateTypeVariables();
	}
	
	private Integer[] mTypeIDs;
	
	public int generate(int stripes) {
		return generate(stripes, false);
	}
	public int generate(int stripes, boolean randomizeInStripes) {
		return generate(stripes,0, randomizeInStripes);
	}
	
	public int generate(int stripes, int gap, boolean randomizeInStripes) { // stripe count should be less than rect width divided by max type width:   stripesWidth = rect.width / stripes
		Point typeSize=null;

		mTypeIDs=new Integer[mTypes.size()];
		mTypes.keySet().toArray(mTypeIDs);
		int typesNum=mTypeIDs.length;
		
		if (mRect==null || typesNum==0) return 0; // exiting method
		
		// Passing -1 as the stripe count fits as many stripes as the widest type allows.
		if (stripes==-1) stripes=mRect.width()/mMaxTypeWidth;
		
		mRandomizeInStripes=randomizeInStripes;
		
		// Integer division, so any leftover width at the right edge belongs to no stripe.
		mStripeWidth=mRect.width()/stripes;
		if (mStripeWidth==0) {
			Log.d(LOG_TAG,"stripeWidth = 0! perhaps to large number of stripes?");
			return 0;
		}

        ArrayList<Particle> tmpParticles = new ArrayList<Particle>();
        
		int i=0; // particle counter
		int s=0; // stripe counter
		
		int minY = mRect.top - mMaxTypeHeight;
		
		while (s<stripes) {
			// The first particle of each stripe starts at the rect bottom, raised by a random 0 to
			// spacing-1 pixels.
			int currentY=mRect.bottom-(mSpacing!=0?mRandom.nextInt(mSpacing):0);
			
			// Particles stack upward until even the shortest type would rise above top minus the
			// tallest type height.
			while ((currentY-mMinTypeHeight)>=minY) { // Stripe loop
						
						int type=-1;
						int tries=0;
						
						boolean fits=false;

						// At most twice the type count random picks are made. If none fits, the
						// stripe counts as full.
						while (!fits  && tries++<typesNum*2) {
							type=mTypeIDs[mRandom.nextInt(mTypeIDs.length)];
							typeSize=mTypes.get(type);
							if ((currentY-typeSize.y) >= minY) fits=true;
							else fits=false;
						}
						
						if (!fits) {
							Log.d(LOG_TAG,"Failed to add after all the tries! considering stripe filled");
							break; // break stripe loop
						}
						
						// Centres the particle in its stripe. For example, left 0, stripe width
						// 100, stripe 1 and width 20 give 0+100+50-10 = 140.
						final int x=mRect.left+s*mStripeWidth+mStripeWidth/2-typeSize.x/2;
						
						Particle p=new Particle(type, x, currentY-typeSize.y);
						p.width=typeSize.x;
						p.height=typeSize.y;
					
						if (randomizeInStripes) {
							randomizePosInStripe(p, typeSize.x);
						}
						
						tmpParticles.add(p);
						// With no gap given, particles are stacked edge to edge by their own
						// height.
						final int updatedGap=gap!=0?gap:typeSize.y;
						
						currentY-=updatedGap;
						i++;
					} // End of Stripe loop
			
			
			mParticles=new Particle[i];
			tmpParticles.toArray(mParticles);
			s++;
		}
		
		return i;
	}
	
	public void start(float speedPixSec) {
		start(speedPixSec, 0);
	}
	public void start(float speedPixSec, int pixSecPrecision) {
		if (mParticles==null || mParticles.length==0) return;
		mSpeedPixSec=speedPixSec;
		
		if (pixSecPrecision!=0) {
			for (Particle p:mParticles) {
				// The per-particle speed offset falls in precision/2 minus 0 to precision-1. For
				// example, 10 gives -4 to 5. Particles already set keep their value.
				if (p.speedAdjust == Integer.MIN_VALUE) p.speedAdjust=pixSecPrecision/2 - mRandom.nextInt(pixSecPrecision);
			}
		}
		
		mStartTime=System.currentTimeMillis();
		// A new run begins unpaused, with no pause time of an earlier run.
		mPauseTime=0L;
		mTimeSpentInPause=0L;
	}
	
	public void pause() {
		if (mStartTime!=0L) mPauseTime=System.currentTimeMillis();
	}
	public void resume() {
		if (mPauseTime!=0L) {
			mTimeSpentInPause+=System.currentTimeMillis()-mPauseTime;
			mPauseTime=0L;
		}
	}
	public void update() {
		// Nothing moves before start, after stop or while paused.
		if (mStartTime==0L || mPauseTime!=0L ) return;
		float updatedSpeed;
		final int totalTypeHeight=mRectHeight+mMaxTypeHeight;
		// Elapsed time leaves out the time spent in pause, so motion carries on from where it
		// stopped.
		final long currentTime = System.currentTimeMillis()-mStartTime-mTimeSpentInPause;
		
		for (Particle p:mParticles) {
			updatedSpeed = (p.speedAdjust!=Integer.MIN_VALUE?p.speedAdjust:0) + mSpeedPixSec;
			// Position is elapsed time times speed, wrapped by rect height plus the tallest type
			// so each particle cycles through the rect. For example, 50 px/s over 3000 ms with a
			// 400 px rect and 40 px max height gives 150 % 440 = 150.
			float updatedY=((updatedSpeed)*((float)currentTime/1000))%totalTypeHeight;
			
			// Once the particle's top passes the rect bottom, it is drawn again from above the rect
			// top. The test does not use its own height, which changes with the type.
			if (p.y0+updatedY > mRect.bottom) {
				p.y= mRect.top + ((p.y0+updatedY)-(mRect.bottom+mMaxTypeHeight));
				
				// Only the first update of a wrap swaps the type and reshuffles x. The flag is set
				// again once the particle is back in the unwrapped range.
				if (p.candidateToWrap) {
					final int typesNum=mTypeIDs.length;
					
					int oldWidth=p.width;
					
					// looking for the new type (should differ from the old one)
					if (typesNum>1) {
						int j=p.type;
						// A different type is picked only when more than one type exists,
						// otherwise this would never end.
						while (j==p.type) {
							j=mTypeIDs[mRandom.nextInt(typesNum)];
						}
						Point typeSize=mTypes.get(j);
						p.type=j;
						p.width=typeSize.x;
						p.height=typeSize.y;
					}
					
					if (mRandomizeInStripes) { 
						randomizePosInStripe(p, oldWidth);
					}
					
					p.candidateToWrap=false;
				}
				} else {
					p.y=p.y0+updatedY;
					p.candidateToWrap=true;
				}
			}
		}

	private void randomizePosInStripe(Particle p, int oldWidth) {
		// The stripe is found from the old centre, using the width before the type change, so a
		// swapped particle stays in its stripe.
		final int currentStripe=(int) (p.x+oldWidth/2-mRect.left)/mStripeWidth;
		final int centerX=mRect.left+currentStripe*mStripeWidth+mStripeWidth/2-p.width/2; // center of the current stripe
		int randomAppendedX=10000; // out of range on purpose, so a random offset is drawn at least once
		while (true) {
			// Offsets are drawn until the particle's centre lands inside the current stripe.
			if ((centerX+randomAppendedX+p.width/2-mRect.left)/mStripeWidth==currentStripe) break;
			else randomAppendedX=mStripeWidth/2-mRandom.nextInt(mStripeWidth);
		}
		p.x=centerX+randomAppendedX;
	}
	
	public int getCount() {
		return mParticles!=null?mParticles.length:0;
	}
	
	public int getTypeCount() {
		return mTypes.size();
	}
	
	
	public float getX(int index) {
		return mParticles[index].x;
	}
	
	public float getY(int index) {
			return mParticles[index].y;
	}
	
	public int getWidth(int index) {
		return mParticles[index].width;
	}
	
	public int getHeight(int index) {
		return mParticles[index].height;
	}
	
	public int getTypeOf(int index) {
		return mParticles[index].type;
	}
	
	public int getStripeOf(float x) {
		return (int) (x-mRect.left)/mStripeWidth;
	}
	public int getStripeOf(Particle p) {
		return (int) (p.x+p.width/2-mRect.left)/mStripeWidth;
	}

	public Rect getRect() { return mRect; }
	public int getSpacing() { return mSpacing; };
	public boolean isPaused() { return mPauseTime!=0L;  };
	/**
	 * Counts as started while paused too.
	 */
	public boolean isStarted() { return mStartTime!=0L || mPauseTime != 0L;  };

	
	public void stop() {
		mPauseTime=0L;
		mStartTime=0L;
	}



}

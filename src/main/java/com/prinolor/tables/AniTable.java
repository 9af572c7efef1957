/*
 * Builds animation definitions from comma-separated lines or from addAniData and stores each under
 * a zero-based id. getAnimation turns a definition into a SpriteAnimation on first request and
 * caches it, so a record must be loaded or added before that first call for its id to carry frame
 * data. The constructor publishes itself through the static instance field.
 */
package com.prinolor.tables;

import com.prinolor.csv.CsvZip;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.SpriteAnimation;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;

public class AniTable extends CsvZip {
    public static AniTable instance = null;

    private Array<AniData> mRecords = new Array<>();
    private IntMap<AniData> mIDMap = new IntMap<>();
    private IntMap<SpriteAnimation> mAnimations = new IntMap<>();

    public AniTable() {
        instance = this;
    }

    public AniData[] getItems() {
        return mRecords.toArray(AniData.class);
    }

    public AniData getID(int anID) {
        return mIDMap.containsKey(anID) ? mIDMap.get(anID) : null;
    }

    public SpriteAnimation getAnimation(int anID) {
        SpriteAnimation ani = mAnimations.get(anID);
        // An id with no record still gets an empty SpriteAnimation, which is cached and returned
        // on later calls.
        if(ani == null) {
            ani = new SpriteAnimation();
            AniData ad = getID(anID);
            if(ad != null) {
                ani.setData(anID, ad.type, ad.sounds.toArray(String.class), ad.frames, ad.times);
            }
            mAnimations.put(anID, ani);
        }
        return ani;
    }

    public boolean addAniData(int anID, SpriteAnimation.eLoopType aType, int[] aFrames, float[] aTimes) {
        boolean bSuccess = false;

        if(anID >= 0) {
            AniData ad = new AniData();
            ad.id = anID;
            ad.type = aType;
            // The arrays are copied, so later changes to the caller's arrays do not alter the
            // stored record; sounds stay empty for records added here.
            ad.frames = new int[aFrames.length];
            System.arraycopy(aFrames, 0, ad.frames, 0, aFrames.length);
            ad.times = new float[aTimes.length];
            System.arraycopy(aTimes, 0, ad.times, 0, aTimes.length);


            // Returns false without storing when the id is negative or already present, whether it
            // came from the table or from an earlier call.
            if(ad.id >= 0 && !mIDMap.containsKey(ad.id)) {
                mRecords.add(ad);
                mIDMap.put(ad.id, ad);
                bSuccess = true;
            }
        }

        return bSuccess;
    }

    public class AniData {
        public int id = 0;
        public SpriteAnimation.eLoopType type = SpriteAnimation.eLoopType.LT_MAX;
        public Array<String> sounds = new Array<String>();
        public int[] frames = null;
        public float[] times = null;

        public void set(String[] anItems) {
            // Column 0 minus one, so a table id of 1 is stored as 0, and an id of 0 becomes -1,
            // which processLine rejects.
            id = ParseUtil.toInt(anItems[0])-1;
            type = SpriteAnimation.eLoopType.LT_LOOP;
            if(anItems[3].compareToIgnoreCase("CLAMP") == 0) {
                type = SpriteAnimation.eLoopType.LT_CLAMP;
            }

            sounds.clear();
            String[] items = ParseUtil.getTokens(anItems[4], ";");
            if(items != null) {
                for(String s : items) {
                    if(s.length() > 0) {
                        sounds.add(s);
                    }
                }
            }

            // frame/time pairs start at column 5; a negative frame ends the list
            int count = 0;
            // Pairs are read from column 5 onward, up to 30 of them, and only while the pair's
            // time column exists; counting stops at the first negative frame. If columns 5 to 10
            // are 0,100,1,250,-1,0, the count is 2.
            for(int i = 0; i < 30 && 6 + (i * 2) < anItems.length; i++) {
                int frame = ParseUtil.toInt(anItems[5 + (i * 2)]);
                if(frame < 0) break;
                count++;
            }

            frames = new int[count];
            times = new float[count];
            for(int i = 0; i < count; i++) {
                int frame = ParseUtil.toInt(anItems[5 + (i * 2)]);
                int time = ParseUtil.toInt(anItems[6 + (i * 2)]);

                frames[i] = frame;
                // Times are given in milliseconds and stored in seconds, so 250 becomes 0.25.
                times[i] = (float)time / 1000.0f;
            }
        }
    }


    @Override
    public boolean processLine(String aLine) {
        String[] items = StringUtil.getTokens(aLine, ",");
        if(items.length >= 5) {
            AniData ad = new AniData();
            ad.set(items);
            if(ad.id >= 0 && !mIDMap.containsKey(ad.id)) {
                mRecords.add(ad);
                mIDMap.put(ad.id, ad);
            }
        }
        return true;
    }



}

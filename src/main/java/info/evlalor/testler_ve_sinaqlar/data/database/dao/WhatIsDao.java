package info.evlalor.testler_ve_sinaqlar.data.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import info.evlalor.testler_ve_sinaqlar.data.database.DatabaseHelper;
import info.evlalor.testler_ve_sinaqlar.data.model.facts.Proverb2;
import info.evlalor.testler_ve_sinaqlar.data.model.facts.WhoWhatWhereCategory;

import java.util.ArrayList;
import java.util.List;

public class WhatIsDao extends DatabaseHelper {

    private Context context;

    public WhatIsDao(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns the next published, not yet shown picture in the category, taking the lowest
     * istifade_novu first. Returns null when none is left.
     */
    public Proverb2 getNuretemSual(String kat_qisa) {
        try {
            String qSelectUpdate = "select * from nedir_kimdir_haradir_shekiller" +
                    " where kategoriya_qisa=? and publish='Yes' and shown=" +
                    "'' order by istifade_novu asc limit 1";
            Cursor c2 = db.rawQuery(qSelectUpdate, new String[]{kat_qisa});
            if (c2 != null) {
                c2.moveToFirst();
                if (c2.getCount() > 0) {
                    Proverb2 p2 = new Proverb2();
                    // Fields map to columns 0 to 12 by position, so the table's column order must
                    // stay fixed.
                    p2.id = c2.getInt(0);
                    p2.question = c2.getString(1);
                    p2.pictureName = c2.getString(2);
                    p2.pictureNameShort = c2.getString(3);
                    p2.width = c2.getInt(4);
                    p2.height = c2.getInt(5);
                    p2.categoryShort = c2.getString(6);
                    p2.bookExplanation = c2.getString(7);
                    p2.pictureNameOnPaste = c2.getString(8);
                    p2.pictureNameCorrected = c2.getString(9);
                    p2.usageType = c2.getString(10);
                    p2.publish = c2.getString(11);
                    p2.shown = c2.getString(12);
                    c2.close();
                    return p2;
                }
                c2.close();
            }
        } catch (Exception ex) {
        }

        return null;
    }

    /**
     * Only id and pictureNameShort are filled. All other fields keep their default values.
     */
    public List<Proverb2> getPicsList(int limit) {
        List<Proverb2> picList = new ArrayList<Proverb2>();
        try {
            String qSelectUpdate = "select id, shekilin_adi_qisa from nedir_kimdir_haradir_shekiller" +
                    " where publish='Yes' and shown=" +
                    "'' order by istifade_novu asc limit " + limit;
            Cursor c2 = db.rawQuery(qSelectUpdate, null);
            if (c2 != null) {
                c2.moveToFirst();
                for (int i = 0; i < c2.getCount(); i++) {
                    Proverb2 p = new Proverb2();
                    p.id = c2.getInt(0);
                    p.pictureNameShort = c2.getString(1);
                    picList.add(p);
                    c2.moveToNext();
                }
                c2.close();
            }
        } catch (Exception ex) {
        }

        return picList;
    }

    /**
     * Only ids above lastid are returned, but they are sorted by istifade_novu rather than id. For
     * example, lastid 40 and limit 10 give at most ten pictures, each with id 41 or higher.
     */
    public List<Proverb2> getPicsList(int lastid, int limit) {
        List<Proverb2> picList = new ArrayList<Proverb2>();
        try {
            String qSelectUpdate = "select id, shekilin_adi_qisa from nedir_kimdir_haradir_shekiller" +
                    " where publish='Yes' and shown=" +
                    "'' and id > " + lastid + " order by istifade_novu asc limit " + limit;
            Cursor c2 = db.rawQuery(qSelectUpdate, null);
            if (c2 != null) {
                c2.moveToFirst();
                for (int i = 0; i < c2.getCount(); i++) {
                    Proverb2 p = new Proverb2();
                    p.id = c2.getInt(0);
                    p.pictureNameShort = c2.getString(1);
                    picList.add(p);
                    c2.moveToNext();
                }
                c2.close();
            }
        } catch (Exception ex) {
        }

        return picList;
    }


    public void insertKateqoriya(WhoWhatWhereCategory f) {
        ContentValues values = new ContentValues();
        values.put("id", f.id);
        values.put("koteqoriya_qisa", f.shortName);
        values.put("koteqoriya_siralama", f.order);
        values.put("koteqoriya_tam", f.fullName);
        values.put("publish", f.publish);
        db.insert("nedir_kimdir_haradir_koteqoriyalar", null, values);
    }

    public void insertShekil(Proverb2 f) {
        ContentValues values = new ContentValues();
        values.put("id", f.id);
        values.put("kitabdaki_izah", f.bookExplanation);
        values.put("kategoriya_qisa", f.categoryShort);
        values.put("shekilin_adi", f.pictureName);
        values.put("width", f.width);
        values.put("height", f.height);
        values.put("shekilin_adi_qisa", f.pictureNameShort);
        values.put("shekilin_adi_on_paste", f.pictureNameOnPaste);
        values.put("picture_name_corrected", f.pictureNameCorrected);
        values.put("istifade_novu", f.usageType);
        values.put("shown", f.shown);
        values.put("sual", f.question);
        values.put("publish", f.publish);
        db.insert("nedir_kimdir_haradir_shekiller", null, values);
    }

    /**
     * A shown picture drops out of getNuretemSual and both getPicsList methods.
     */
    public void markShown(int id) {
        String qUpdate = "update nedir_kimdir_haradir_shekiller set shown ='Yes' where id=" + id;
        db.execSQL(qUpdate);
    }

    /**
     * Returns every category, including unpublished ones, sorted by koteqoriya_siralama. Columns 1
     * and 2 are read as full name and then short name.
     */
    public List<WhoWhatWhereCategory> copyDatabaseFromAssets() {
        List<WhoWhatWhereCategory> whoWhatCategories = new ArrayList<WhoWhatWhereCategory>();
        try {
            String qSelectUpdate = "select * from nedir_kimdir_haradir_koteqoriyalar" +
                    " order by koteqoriya_siralama asc ";
            Cursor c2 = db.rawQuery(qSelectUpdate, null);
            if (c2 != null) {
                c2.moveToFirst();
                for (int i = 0; i < c2.getCount(); i++) {
                    WhoWhatWhereCategory faq = new WhoWhatWhereCategory();
                    faq.id = c2.getInt(0);
                    faq.fullName = c2.getString(1);
                    faq.shortName = c2.getString(2);
                    faq.order = c2.getInt(3);
                    faq.publish = c2.getString(4);
                    whoWhatCategories.add(faq);
                    c2.moveToNext();
                }
                c2.close();
            }
        } catch (Exception ex) {
        }

        return whoWhatCategories;
    }

    // id of the last shown picture, or 1 when none has been shown yet
    public int getLastId() {
        try {
            // The result is the largest shown id, not the one marked most recently. For example,
            // shown ids 3, 9 and 5 give 9. With nothing shown, the subquery gives NULL, id = NULL
            // matches no row, and control reaches the fallback.
            String qSelectUpdate = "select id from nedir_kimdir_haradir_shekiller" +
                    " where id = (select max(id) from nedir_kimdir_haradir_shekiller" +
                    " where shown='Yes' )";
            Cursor c2 = db.rawQuery(qSelectUpdate, null);
            if (c2 != null) {
                c2.moveToFirst();
                if (c2.getCount() > 0) {
                    int lastId = c2.getInt(0);
                    c2.close();
                    return lastId;
                }
                c2.close();
            }
        } catch (Exception ex) {
        }

        return 1;
    }

    /**
     * Removes every category row but keeps the table.
     */
    public void dropKateqoriyalar() {
        String qDeleteLocal = "delete from nedir_kimdir_haradir_koteqoriyalar";
        db.execSQL(qDeleteLocal);
    }

    /**
     * Removes every picture row, including the shown flags that getLastId depends on.
     */
    public void dropLocalTable() {
        String qDeleteLocal = "delete from nedir_kimdir_haradir_shekiller";
        db.execSQL(qDeleteLocal);
    }
}

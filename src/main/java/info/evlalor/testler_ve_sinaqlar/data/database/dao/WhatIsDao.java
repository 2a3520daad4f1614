/*
 * Serves the picture quiz from two local SQLite tables, one for categories and one for picture
 * items. Items are offered while publish is 'Yes' and shown is the empty string, in ascending
 * istifade_novu order. They come back in three forms: one at a time per category, as a first page
 * of id and short picture name, or as a page of ids above a given one. markShown sets shown to
 * 'Yes' so an item drops out of every such query, and getLastShownId reports the highest shown id.
 * Reads swallow exceptions and fall back to null, an empty or partial list, or 1; updates and
 * deletes go through execSQL and can throw.
 */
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

    public Proverb2 getFirstUnshownItem(String categoryShort) {
        try {
            // categoryShort is bound through the ? placeholder. Limit 1 with the istifade_novu
            // order picks the lowest-ranked unshown picture of that category.
            String qSelect = "select * from nedir_kimdir_haradir_shekiller" +
                    " where kategoriya_qisa=? and publish='Yes' and shown=" +
                    "'' order by istifade_novu asc limit 1";
            Cursor c2 = db.rawQuery(qSelect, new String[]{categoryShort});
            if (c2 != null) {
                c2.moveToFirst();
                if (c2.getCount() > 0) {
                    Proverb2 item = new Proverb2();
                    // Reads by position from select *, so indexes 0 to 12 depend on the table's
                    // column order.
                    item.id = c2.getInt(0);
                    item.question = c2.getString(1);
                    item.pictureName = c2.getString(2);
                    item.pictureNameShort = c2.getString(3);
                    item.width = c2.getInt(4);
                    item.height = c2.getInt(5);
                    item.categoryShort = c2.getString(6);
                    item.bookExplanation = c2.getString(7);
                    item.pictureNameOnPaste = c2.getString(8);
                    item.pictureNameCorrected = c2.getString(9);
                    item.usageType = c2.getString(10);
                    item.publish = c2.getString(11);
                    item.shown = c2.getString(12);
                    c2.close();
                    return item;
                }
                c2.close();
            }
        } catch (Exception ex) {
        }

        // null means the category has no published, unshown picture left, or the query failed.
        return null;
    }

    public List<Proverb2> getItems(int limit) {
        List<Proverb2> picList = new ArrayList<Proverb2>();
        try {
            // Only id and shekilin_adi_qisa are selected, so every other field of each returned
            // item keeps its default value.
            String qSelect = "select id, shekilin_adi_qisa from nedir_kimdir_haradir_shekiller" +
                    " where publish='Yes' and shown=" +
                    "'' order by istifade_novu asc limit " + limit;
            Cursor c2 = db.rawQuery(qSelect, null);
            if (c2 != null) {
                c2.moveToFirst();
                for (int i = 0; i < c2.getCount(); i++) {
                    Proverb2 item = new Proverb2();
                    item.id = c2.getInt(0);
                    item.pictureNameShort = c2.getString(1);
                    picList.add(item);
                    c2.moveToNext();
                }
                c2.close();
            }
        } catch (Exception ex) {
        }

        return picList;
    }

    public List<Proverb2> getItemSummariesAfter(int lastid, int limit) {
        List<Proverb2> picList = new ArrayList<Proverb2>();
        try {
            // Paging is by id but sorting is by istifade_novu. With lastid 10 and limit 5 the
            // result is up to five unshown published rows with id 11 or more, ordered by
            // istifade_novu, so the last item is not necessarily the largest id.
            String qSelect = "select id, shekilin_adi_qisa from nedir_kimdir_haradir_shekiller" +
                    " where publish='Yes' and shown=" +
                    "'' and id > " + lastid + " order by istifade_novu asc limit " + limit;
            Cursor c2 = db.rawQuery(qSelect, null);
            if (c2 != null) {
                c2.moveToFirst();
                for (int i = 0; i < c2.getCount(); i++) {
                    Proverb2 item = new Proverb2();
                    item.id = c2.getInt(0);
                    item.pictureNameShort = c2.getString(1);
                    picList.add(item);
                    c2.moveToNext();
                }
                c2.close();
            }
        } catch (Exception ex) {
        }

        return picList;
    }


    public void insertCategory(WhoWhatWhereCategory category) {
        ContentValues values = new ContentValues();
        values.put("id", category.id);
        // Category columns use the koteqoriya spelling, while the item table's filter column is
        // kategoriya_qisa.
        values.put("koteqoriya_qisa", category.shortName);
        values.put("koteqoriya_siralama", category.order);
        values.put("koteqoriya_tam", category.fullName);
        values.put("publish", category.publish);
        db.insert("nedir_kimdir_haradir_koteqoriyalar", null, values);
    }

    public void insertItem(Proverb2 item) {
        ContentValues values = new ContentValues();
        values.put("id", item.id);
        values.put("kitabdaki_izah", item.bookExplanation);
        values.put("kategoriya_qisa", item.categoryShort);
        values.put("shekilin_adi", item.pictureName);
        values.put("width", item.width);
        values.put("height", item.height);
        values.put("shekilin_adi_qisa", item.pictureNameShort);
        values.put("shekilin_adi_on_paste", item.pictureNameOnPaste);
        values.put("picture_name_corrected", item.pictureNameCorrected);
        values.put("istifade_novu", item.usageType);
        // Only an empty string makes the item eligible for the unshown queries; a null shown never
        // equals '' in SQL.
        values.put("shown", item.shown);
        values.put("sual", item.question);
        values.put("publish", item.publish);
        db.insert("nedir_kimdir_haradir_shekiller", null, values);
    }

    /**
     * A shown picture drops out of getFirstUnshownItem, getItems and getItemSummariesAfter.
     */
    public void markShown(int id) {
        String qUpdate = "update nedir_kimdir_haradir_shekiller set shown ='Yes' where id=" + id;
        db.execSQL(qUpdate);
    }

    public List<WhoWhatWhereCategory> getCategories() {
        List<WhoWhatWhereCategory> whoWhatCategories = new ArrayList<WhoWhatWhereCategory>();
        try {
            // There is no publish filter, so unpublished categories are returned too, sorted by
            // koteqoriya_siralama.
            String qSelect = "select * from nedir_kimdir_haradir_koteqoriyalar" +
                    " order by koteqoriya_siralama asc ";
            Cursor c2 = db.rawQuery(qSelect, null);
            if (c2 != null) {
                c2.moveToFirst();
                for (int i = 0; i < c2.getCount(); i++) {
                    WhoWhatWhereCategory category = new WhoWhatWhereCategory();
                    // Positions 1 to 4 of select * are mapped to fullName, shortName, order and
                    // publish, so they rely on the table's column order.
                    category.id = c2.getInt(0);
                    category.fullName = c2.getString(1);
                    category.shortName = c2.getString(2);
                    category.order = c2.getInt(3);
                    category.publish = c2.getString(4);
                    whoWhatCategories.add(category);
                    c2.moveToNext();
                }
                c2.close();
            }
        } catch (Exception ex) {
        }

        return whoWhatCategories;
    }

    // id of the last shown picture, or 1 when none has been shown yet
    public int getLastShownId() {
        try {
            // The subquery takes the largest id among rows with shown 'Yes'; with shown ids 3 and
            // 7 it yields 7. With none shown it yields NULL, id = NULL matches no row, the count
            // is 0 and the method falls through to 1.
            String qSelect = "select id from nedir_kimdir_haradir_shekiller" +
                    " where id = (select max(id) from nedir_kimdir_haradir_shekiller" +
                    " where shown='Yes' )";
            Cursor c2 = db.rawQuery(qSelect, null);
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

    public void clearCategories() {
        // Removes all categories, so getCategories returns an empty list until they are inserted
        // again.
        String qDeleteLocal = "delete from nedir_kimdir_haradir_koteqoriyalar";
        db.execSQL(qDeleteLocal);
    }

    /**
     * Removes every picture row, including the shown flags that getLastShownId depends on.
     */
    public void clearItems() {
        String qDeleteLocal = "delete from nedir_kimdir_haradir_shekiller";
        db.execSQL(qDeleteLocal);
    }
}

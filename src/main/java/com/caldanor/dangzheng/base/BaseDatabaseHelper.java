/*
 * Defines the local SQLite schema for cached content. onCreate builds every table on a fresh
 * install. onUpgrade drops and rebuilds that same set of tables with identical column lists when
 * the stored version is older. The CREATE statements are duplicated in both methods, so a column
 * change must be made in both, or fresh and upgraded installs end up with different schemas. The
 * application selects this helper by returning its class name from getDataBaseHelperImplClassName.
 */
package com.caldanor.dangzheng.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.caldanor.android.base.DatabaseHelper;
import org.caldanor.android.util.LogUtil;

public class BaseDatabaseHelper extends DatabaseHelper {

    /**
     * Passes name and version unchanged to DatabaseHelper; the version given here is what
     * onUpgrade later receives as newVersion.
     */
    protected BaseDatabaseHelper(Context context, String name, Integer version) {
        super(context, name, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column except the two sort columns is text, including the counts and the order
        // fields, so numeric sorting or comparison on them needs an explicit cast in queries.
        String sql = "create table column(parent_id text,id text,title text,url text,type text)";
        db.execSQL(sql);
        sql = "create table home_column(parent_id text,id text,title text,url text,type text,sort int)";
        db.execSQL(sql);
        sql = "create table menu_item(id text,title text,image_url text,type text)";
        db.execSQL(sql);
        sql = "create table menu_item_sort(menu_item_id text,sort int)";
        db.execSQL(sql);
        // news, theme_news and favorite_news share one column list. theme_news adds theme_id and
        // favorite_news adds favorite_time, so their row layouts differ only by those extra
        // columns.
        sql = "create table news(column_id text,id text,title text,image_url text,type text,up_count text,down_count text,read_count text,url text,description text,tag text,tag_id text,display_type text)";
        db.execSQL(sql);
        // Image rows link to their parent by news_id, plus column_id, and theme_id in the theme
        // variant. image_order is stored as text. No table declares a key or constraint, so
        // duplicate rows are not rejected.
        sql = "create table news_image(column_id text,news_id text,image_url text,description text,image_order text)";
        db.execSQL(sql);
        sql = "create table theme_news(column_id text,id text,theme_id text,title text,image_url text,type text,up_count text,down_count text,read_count text,url text,description text,tag text,tag_id text,display_type text)";
        db.execSQL(sql);
        sql = "create table theme_news_image(column_id text,news_id text,theme_id text,image_url text,description text,image_order text)";
        db.execSQL(sql);
        // top_news ends at description: unlike news, it has no tag, tag_id or display_type
        // columns.
        sql = "create table top_news(column_id text,id text,title text,image_url text,type text,up_count text,down_count text,read_count text,url text,description text)";
        db.execSQL(sql);
        sql = "create table favorite_news(column_id text,id text,title text,image_url text,type text,up_count text,down_count text,read_count text,url text,description text,tag text,tag_id text,display_type text,favorite_time text)";
        db.execSQL(sql);
        sql = "create table favorite_news_image(column_id text,news_id text,image_url text,description text,image_order text)";
        db.execSQL(sql);
        // picture/image and my_picture/my_image are identical pairs; image rows point back to
        // their picture through picture_id.
        sql = "create table picture(id text,title text,description text,shenheflag text,shenhe text)";
        db.execSQL(sql);
        sql = "create table image(picture_id text,small_image_url text,larger_image_url text,type text)";
        db.execSQL(sql);
        sql = "create table my_picture(id text,title text,description text,shenheflag text,shenhe text)";
        db.execSQL(sql);
        sql = "create table my_image(picture_id text,small_image_url text,larger_image_url text,type text)";
        db.execSQL(sql);
        sql = "create table forum(id text,content text,datetime text,author text,headcode text,title text)";
        db.execSQL(sql);
        // forum_image and forum_reply rows point to their forum row through parent_id.
        sql = "create table forum_image(small_image_url text,larger_image_url text,parent_id text)";
        db.execSQL(sql);
        sql = "create table forum_reply(id text,content text,author text,datetime text,parent_id text)";
        db.execSQL(sql);
        sql = "create table area_map(code text,name text,area_order text,imgUrl text)";
        db.execSQL(sql);
        sql = "create table people(flag text,name text)";
        db.execSQL(sql);

        // Unlike the other image tables, atlas_news_image has no column_id; its rows are tied only
        // to news_id.
        sql = "create table atlas_news_image(news_id text,image_url text,description text,image_order text)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.d("SQLITE", "oldVersion:" + oldVersion + "  newVersion:" + newVersion);
        // Only a strictly older stored version triggers the rebuild; an equal or higher one leaves
        // every table untouched. The rebuild discards all cached rows in every table, favorites
        // included.
        if (oldVersion < newVersion) {
            LogUtil.d("SQLITE", "数据库升级工作执行了");
            // 重新建立表
            String sql = "DROP TABLE IF EXISTS 'picture'";
            db.execSQL(sql);
            sql = "create table picture(id text,title text,description text,shenheflag text,shenhe text)";
            db.execSQL(sql);

            sql = "DROP TABLE IF EXISTS 'image'";
            db.execSQL(sql);
            sql = "create table image(picture_id text,small_image_url text,larger_image_url text,type text)";
            db.execSQL(sql);

            sql = "DROP TABLE IF EXISTS 'my_picture'";
            db.execSQL(sql);
            sql = "create table my_picture(id text,title text,description text,shenheflag text,shenhe text)";
            db.execSQL(sql);

            sql = "DROP TABLE IF EXISTS 'my_image'";
            db.execSQL(sql);
            sql = "create table my_image(picture_id text,small_image_url text,larger_image_url text,type text)";
            db.execSQL(sql);

            sql = "DROP TABLE IF EXISTS 'forum'";
            db.execSQL(sql);
            sql = "create table forum(id text,content text,datetime text,author text,headcode text,title text)";
            db.execSQL(sql);

            sql = "DROP TABLE IF EXISTS 'forum_image'";
            db.execSQL(sql);
            sql = "create table forum_image(small_image_url text,larger_image_url text,parent_id text)";
            db.execSQL(sql);

            sql = "DROP TABLE IF EXISTS 'forum_reply'";
            db.execSQL(sql);
            sql = "create table forum_reply(id text,content text,author text,datetime text,parent_id text)";
            db.execSQL(sql);

            // top_news表
            sql = "DROP TABLE IF EXISTS 'top_news'";
            db.execSQL(sql);
            sql = "create table top_news(column_id text,id text,title text,image_url text,type text,up_count text,down_count text,read_count text,url text,description text)";
            db.execSQL(sql);

            sql = "DROP TABLE IF EXISTS 'column'";
            db.execSQL(sql);
            sql = "create table column(parent_id text,id text,title text,url text,type text)";
            db.execSQL(sql);

            sql = "DROP TABLE IF EXISTS 'home_column'";
            db.execSQL(sql);
            sql = "create table home_column(parent_id text,id text,title text,url text,type text,sort int)";
            db.execSQL(sql);

            sql = "DROP TABLE IF EXISTS 'menu_item'";
            db.execSQL(sql);
            sql = "create table menu_item(id text,title text,image_url text,type text)";
            db.execSQL(sql);

            sql = "DROP TABLE IF EXISTS 'menu_item_sort'";
            db.execSQL(sql);
            sql = "create table menu_item_sort(menu_item_id text,sort int)";
            db.execSQL(sql);

            sql = "DROP TABLE IF EXISTS 'news'";
            db.execSQL(sql);
            sql = "create table news(column_id text,id text,title text,image_url text,type text,up_count text,down_count text,read_count text,url text,description text,tag text,tag_id text,display_type text)";
            db.execSQL(sql);

            sql = "DROP TABLE IF EXISTS 'news_image'";
            db.execSQL(sql);
            sql = "create table news_image(column_id text,news_id text,image_url text,description text,image_order text)";
            db.execSQL(sql);

            sql = "DROP TABLE IF EXISTS 'theme_news'";
            db.execSQL(sql);
            sql = "create table theme_news(column_id text,id text,theme_id text,title text,image_url text,type text,up_count text,down_count text,read_count text,url text,description text,tag text,tag_id text,display_type text)";
            db.execSQL(sql);

            sql = "DROP TABLE IF EXISTS 'theme_news_image'";
            db.execSQL(sql);
            sql = "create table theme_news_image(column_id text,news_id text,theme_id text,image_url text,description text,image_order text)";
            db.execSQL(sql);

            sql = "DROP TABLE IF EXISTS 'favorite_news'";
            db.execSQL(sql);
            sql = "create table favorite_news(column_id text,id text,title text,image_url text,type text,up_count text,down_count text,read_count text,url text,description text,tag text,tag_id text,display_type text,favorite_time text)";
            db.execSQL(sql);

            sql = "DROP TABLE IF EXISTS 'favorite_news_image'";
            db.execSQL(sql);
            sql = "create table favorite_news_image(column_id text,news_id text,image_url text,description text,image_order text)";
            db.execSQL(sql);

            sql = "DROP TABLE IF EXISTS 'area_map'";
            db.execSQL(sql);
            sql = "create table area_map(code text,name text,area_order text,imgUrl text)";
            db.execSQL(sql);

            sql = "DROP TABLE IF EXISTS 'people'";
            db.execSQL(sql);
            sql = "create table people(flag text,name text)";
            db.execSQL(sql);

            // This is the last block. Together the blocks cover the same tables as onCreate, so a
            // table added to onCreate without a matching block here would be missing from upgraded
            // installs.
            sql = "DROP TABLE IF EXISTS 'atlas_news_image'";
            db.execSQL(sql);
            sql = "create table atlas_news_image(news_id text,image_url text,description text,image_order text)";
            db.execSQL(sql);
        }
    }
}

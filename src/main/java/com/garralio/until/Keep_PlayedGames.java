/*
 * Records that a game was played. Without a user id, it keeps one local row per game id in
 * gameid.db holding the last play time in milliseconds. With a user id, it reports the play to the
 * server's playedGame route and ignores the reply.
 */
package com.garralio.until;

import android.app.Activity;
import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.VolleyError;
import com.garralio.tools.Util;

import java.util.HashMap;

import org.json.JSONObject;

public class Keep_PlayedGames {
    public static void Keep_playgame(Activity act,String userid,String gameid){
        // When Util.empty(userid) holds, the play is stored locally; otherwise it is sent to the
        // server.
        if(Util.empty(userid)){
            System.out.println("【记录保存】拿到的游戏ID："+gameid);
            MySQLiteHelper myHelpers=new MySQLiteHelper(act,"gameid.db",null,1);
            SQLiteDatabase myData=myHelpers.getWritableDatabase();
            String mysql="select * from gameid where gameid = ?";
            // An empty game id stores nothing and only prints a message.
            if(Util.empty(gameid)){
                System.out.println("无法取到gameid!");
            }else {
                HashMap<String,String> gamesData=myHelpers.getById(myData, mysql, new String[]{gameid});

                // An existing row only gets its time refreshed, so each game id keeps one row. A
                // new id is inserted with the current time.
                if(gamesData!=null&&gamesData.size()!=0){
                    try {
                        myData.execSQL("update gameid set time=? where gameid = ?",
                                new Object[]{System.currentTimeMillis(), gameid});
                    }catch (SQLException e){
                        e.printStackTrace();
                    }

                }else {
                    ContentValues values=new ContentValues();
                    values.put("gameid",gameid);
                    values.put("time", System.currentTimeMillis());
                    // SQLite table names ignore case, so "GameID" is the same table the query
                    // above reads.
                    myHelpers.add(myData, "GameID", values);
                    myHelpers.close();

                }
            }
        }else {
            // userid and gameid are concatenated without URL encoding, so they must already be
            // safe to use inside a query string.
            String game_url=PalyUrl.getUrl()+"index.php?r=APPApi/playedGame"+"&userid="+userid+"&gameid="+gameid;
            System.out.println("【记录保存】记录玩过的游戏地址："+game_url);
            AsyncHttpClientProxy.getJson(act, game_url, new AsyncHttpClientProxy.iAsyncHttpClientProxyListener() {
                @Override
                public void successHandler(JSONObject resultJsonObject) {
                    System.out.println("ssssssssssssssssssssssssssssssssssssss:"+resultJsonObject.toString());
                }

                @Override
                public void failureHandleer(VolleyError error) {
                }
            });
        }

    }
}

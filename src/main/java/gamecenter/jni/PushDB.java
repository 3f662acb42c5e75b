/*
 * Stores scheduled local pushes in a one-table SQLite database so they can be scheduled again
 * later. SetLocalPush queues rows for a background thread that inserts them, replacing any row
 * with the same id. UnsetLocalPush and RemoveOld delete on the caller's thread. SetPush reads
 * every stored row and hands each to DeviceInfoJNI.setLocalPush. RemoveOld compares time with the
 * current time in seconds, so times are expected in epoch seconds.
 */
package gamecenter.jni;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.Queue;

public class PushDB
{
    /**
     * One writable connection shared by the caller's thread and DBThread.
     */
    private SQLiteDatabase db;
    private DBThread thread;

    public PushDB(Context _context)
    {
        PushDBHelper dbHelper = new PushDBHelper(_context);

        db = dbHelper.getWritableDatabase();

        // Started here and never stopped; all inserts happen on this thread.
        thread = new DBThread();
        thread.start();
    }

    /**
     * Returns before the row is written, so a SetPush or UnsetLocalPush called right after may not
     * see it yet.
     */
    public void SetLocalPush(final int id, final int type, final long time, final String msg)
    {
        thread.add(id, type, time, msg);
    }

    public void UnsetLocalPush(final int id)
    {
        // Deleting zero rows, e.g. for an unknown id, is only logged.
        int deletedRows = db.delete("pdata","id=" +id, null);

        if(deletedRows > 0)
            Log.d("PDB", "delete OK - " + id);
        else
            Log.d("PDB", "delete fail - " + id);
    }

    public void RemoveOld()
    {
        Calendar calendar = Calendar.getInstance();

        // Millis divided by 1000 with integer division, e.g. 5,000,999 ms becomes 5000 s, and rows
        // whose time is below that are deleted.
        long nowSeconds = calendar.getTimeInMillis()/1000;    // present time

        int deletedRows = db.delete("pdata","time<" + nowSeconds, null);

        Log.d("PDB", "delete old - " + deletedRows);
    }

    public void SetPush()
    {
        String[] columns = {"id", "type", "time", "msg"};

        // Returns every row, with no ordering and past times included unless RemoveOld ran first.
        Cursor cs = db.query("pdata", columns, null, null, null, null,null);

        while (cs.moveToNext()) // get all data
        {
            DeviceInfoJNI.setLocalPush( cs.getInt(0), cs.getInt(1), cs.getLong(2), cs.getString(3));
        }
        cs.close();
    }

    private class PushDBHelper extends SQLiteOpenHelper {

        public PushDBHelper(Context _context)
        {
            super(_context, "pdb", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // id is the primary key, so the writer's CONFLICT_REPLACE insert overwrites an earlier
            // push with the same id.
            db.execSQL("CREATE  TABLE pdata (id INTEGER PRIMARY KEY  NOT NULL , type INTEGER NOT NULL , time INTEGER NOT NULL , msg VARCHAR NOT NULL )");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {

        }
    }

    /**
     * Writer thread for a queue of pending inserts; every access to q synchronizes on q.
     */
    class DBThread extends Thread
    {
        private Queue<PData> q = new LinkedList<PData>();

        public void add(final int id, final int type, final long time, final String msg)
        {
            synchronized (q)
            {
                PData d = new PData();

                d.id = id;
                d.type = type;
                d.time = time;
                d.msg = msg;

                q.add(d);
            }

            // Wakes the thread if it is in its five-minute sleep so the item is inserted promptly;
            // if it is not sleeping, the interrupt flag stays set and the next sleep returns at
            // once.
            interrupt();
        }

        /**
         * Takes at most one item per pass. When the queue is empty it sleeps for 5*60*1000 =
         * 300000 ms, and an interrupt from add ends that sleep early. The loop never exits.
         */
        public void run()
        {
            PData d = null;

            while(true)
            {
                Log.d("LOCALPUSH", "th run");

                d = null;

                synchronized (q)
                {
                    if(q.size() > 0)
                    {
                        d = q.poll();
                    }
                }

                if(d != null)
                {
                    ContentValues cv = new ContentValues();
                    cv.put("id", d.id);
                    cv.put("type", d.type);
                    cv.put("time", d.time);
                    cv.put("msg", d.msg);

                    long rowId = db.insertWithOnConflict("pdata", null, cv, SQLiteDatabase.CONFLICT_REPLACE);

                    if(rowId != -1)
                        Log.d("LOCALPUSH", "insert OK - " + d.id);
                    else
                        Log.d("LOCALPUSH", "insert fail - " + d.id);
                }
                else
                {
                    // Catching Exception also catches the InterruptedException from add, which
                    // sends the loop back to check the queue.
                    try { sleep(5 * 60 * 1000); } catch (Exception e) {}
                }
            }
        }
    }

    /**
     * Holds one queued row, with fields matching the pdata columns.
     */
    class PData
    {
        public int id;
        public int type;
        public long time;
        public String msg;
    }
}

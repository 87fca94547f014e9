/*
 * Shows the message center: a list of messages read from the data cache, or a no-data panel when
 * there are none. onCreate observes the cached MESSAGE_CENTER entities, parses each JSON payload
 * into a MessageCenterModel and hands the list to the adapter. onPostCreate sets the title and, on
 * a background coroutine, passes the remote-config message entries to WorkerUtil for processing.
 */
package lanrozo.app.activities.messagecenter

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.activities.BaseActivity
import lanrozo.app.adapters.MessageCenterAdapter
import lanrozo.app.appdata.room.tables.DataCacheEntity
import lanrozo.app.appdata.room.tables.DataCacheEntityTypeRM
import lanrozo.app.enums.ToolbarMode
import lanrozo.app.models.MessageCenterModel
import lanrozo.app.util.GeneralKTUtil
import lanrozo.app.util.RemoteConfigParam
import lanrozo.app.workers.WorkerUtil
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MessageCenterActivity: BaseActivity() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var mLayoutManager: RecyclerView.LayoutManager
    private lateinit var mAdapter: MessageCenterAdapter
    private lateinit var ly_nodata: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_center)

        recyclerView = findViewById(R.id.recyclerView)
        ly_nodata = findViewById(R.id.ly_nodata)
        mLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = mLayoutManager

        mAdapter = MessageCenterAdapter(this)
        recyclerView.adapter = mAdapter

        // The observer is tied to this activity's lifecycle and runs again on each change of the
        // cached rows.
        App.instance.appDatabase.dataCacheDao().observeEntities(DataCacheEntityTypeRM.MESSAGE_CENTER).observe(this) {
            val models = ArrayList<MessageCenterModel>(it.size)
            it.forEach { data: DataCacheEntity ->
                models.add(GeneralKTUtil.gson.fromJson(data.data, MessageCenterModel::class.java))
            }
            // On an empty result only the visibility swaps, and the adapter keeps whatever data it
            // had before.
            if(models.isEmpty()) {
                recyclerView.visibility = View.GONE
                ly_nodata.visibility = View.VISIBLE
            } else {
                recyclerView.visibility = View.VISIBLE
                ly_nodata.visibility = View.GONE
                mAdapter.setData(models)
            }
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // This runs after super.onPostCreate, where BaseActivity binds the toolbar, so the title
        // reaches the toolbar's title view.
        setTitle(R.string.messages)
        // GlobalScope keeps this work off the main thread, and it is not tied to this activity's
        // lifecycle.
        GlobalScope.launch {
            val messageCenterEntries = RemoteConfigParam.MessageCenter.instance.getValue().list
            WorkerUtil.processMessageCenterData(messageCenterEntries)
        }
    }

    override fun toolbarMode(): ToolbarMode {
        return ToolbarMode.TITLE
    }
}

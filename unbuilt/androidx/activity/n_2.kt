/*
 * Runs one of four jobs chosen by i against j, so one class can serve as several distinct
 * no-argument callbacks. Cases 0 and 1 chain: case 1 builds an n_2 with i = 0 and passes it to w_2
 * together with the n field of j. Case 2 returns a G built from a d_2 callback and, on API 33 or
 * later, also registers it through h. Any other i fetches the I_2 model from j's store.
 */
package androidx.activity

import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.I_2
import androidx.lifecycle.O_2
import factory.InitializerFactory
import provider.ModelProvider
import task.PostedTask
import viewmodel.EmptyExtras
import viewmodel.ModelInitializer
import kotlin.jvm.functions.Function0

class n_2(val j: O_2, val i: Int): Function0<Any?> {
    override fun invoke(): Any? {
        when (i) {
            0 -> {
                (j as o_2).reportFullyDrawn()
                return Unit
            }
            1 -> {
                val activity = j as o_2
                val executor = activity.n
                val reportAction = n_2(activity, 0)

                return w_2(executor, reportAction)
            }
            2 -> {
                val activity = j as o_2
                val callback = d_2(activity, 1)
                val dispatcher = G(callback)

                if(Build.VERSION.SDK_INT >= 33) {
                    // Off the main thread, the registration is posted to the main looper through
                    // PostedTask instead of calling i_2.a directly. Both branches run only on SDK
                    // 33 or later.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        Handler(Looper.getMainLooper()).post(PostedTask(1, activity, dispatcher))
                    } else {
                        activity.i_2.a(h(dispatcher, activity))
                    }
                }

                return dispatcher
            }
            else -> {
                val initializers = arrayListOf(ModelInitializer(I_2::class.java))
                val initializerArray = initializers.toTypedArray()
                val factory = InitializerFactory(*initializerArray);

                return j.let {
                    val store = it.d()

                    // Extras come from c() only when j is an androidx.lifecycle.h; otherwise
                    // EmptyExtras is used.
                    val extras = if (it is androidx.lifecycle.h) it.c() else EmptyExtras.INSTANCE

                    ModelProvider(store, factory, extras).get(I_2::class.java, "androidx.lifecycle.internal.SavedStateHandlesVM")
                } as I_2
            }
        }
    }
}

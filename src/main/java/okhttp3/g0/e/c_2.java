package okhttp3.g0.e;

import kotlin.jvm.functions.Function0;

public final class c_2 extends a {
   final Function0 e;
   final String f;
   final boolean g;

   /**
    * name and cancelable are stored here, separately from taskName and taskCancelable, which go to
    * the superclass.
    */
   public c_2(Function0 block, String name, boolean cancelable, String taskName, boolean taskCancelable) {
      super(taskName, taskCancelable);
      this.e = block;
      this.f = name;
      this.g = cancelable;
   }

   /**
    * Runs block on every call and always returns -1.
    */
   @Override
   public long f() {
      this.e.invoke();
      return -1L;
   }
}

package kotlinx.coroutines.builders;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.j_2;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.g_2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class a {
   /**
    * Dispatches Unit to continuation through its interceptor. Anything thrown while intercepting
    * or dispatching goes to completion as a failed Result instead of escaping the caller.
    */
   public static final void a(@NotNull Continuation<? super Unit> continuation, @NotNull Continuation<?> completion) {
      try {
         Continuation intercepted = kotlin.coroutines.intrinsics.a.c(continuation);
         Result.Companion companion = Result.Companion;
         g_2.c(intercepted, Result.constructor_impl(Unit.INSTANCE), null, 2, null);
      } catch (Throwable e) {
         Result.Companion companion = Result.Companion;
         completion.resumeWith(Result.constructor_impl(j_2.a(e)));
      }

   }

   /**
    * Builds a coroutine from block bound to completion and starts it the same way. A throw during
    * creation or dispatch fails completion.
    */
   public static final <T> void b(@NotNull Function1<? super Continuation<? super T>, ? extends Object> block, @NotNull Continuation<? super T> completion) {
      try {
         Continuation intercepted = kotlin.coroutines.intrinsics.a.c(kotlin.coroutines.intrinsics.a.a(block, completion));
         Result.Companion companion = Result.Companion;
         g_2.c(intercepted, Result.constructor_impl(Unit.INSTANCE), null, 2, null);
      } catch (Throwable e) {
         Result.Companion companion = Result.Companion;
         completion.resumeWith(Result.constructor_impl(j_2.a(e)));
      }

   }

   /**
    * Same as b but with a receiver. onCancellation is handed on to the dispatch call and may be
    * null.
    */
   public static final <R, T> void c(@NotNull Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, @NotNull Continuation<? super T> completion, @Nullable Function1<? super Throwable, Unit> onCancellation) {
      try {
         Continuation intercepted = kotlin.coroutines.intrinsics.a.c(kotlin.coroutines.intrinsics.a.b(block, receiver, completion));
         Result.Companion companion = Result.Companion;
         g_2.b(intercepted, Result.constructor_impl(Unit.INSTANCE), onCancellation);
      } catch (Throwable e) {
         Result.Companion companion = Result.Companion;
         completion.resumeWith(Result.constructor_impl(j_2.a(e)));
      }

   }

   // Default-argument bridge: bit 4 of the mask means onCancellation was omitted
   public static void d(Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object marker) {
      // Only bit 4 is inspected; all other mask bits and marker are ignored.
      if ((mask & 4) != 0) {
         onCancellation = null;
      }

      c(block, receiver, completion, onCancellation);
   }
}

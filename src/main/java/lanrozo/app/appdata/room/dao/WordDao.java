package lanrozo.app.appdata.room.dao;

import lanrozo.app.appdata.room.tables.Words;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface WordDao {

    /**
     * A word that is already stored is replaced along with its popularity, not rejected.
     */
    @Nullable
    Object insert(@NotNull List<Words> words, @NotNull Continuation<? super Unit> coroutine);

    // The exact match first, then up to 30 of the most popular words starting with the text.
    @NotNull
    List<Words> getWordSuggestions(@NotNull String text);
}

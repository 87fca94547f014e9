/*
 * Sets up the shared collection list screen for the trending feed. It overrides four methods: one
 * returns the trending layout resource, and the data cache type, tag place and tag set source
 * overrides each return their TRENDING_COLLECTIONS value to select the data the inherited list
 * code works with.
 */
package lanrozo.app.fragments.homepage.trendingtagcollection.list;

import hashtagmanager.app.R;

import lanrozo.app.appdata.room.tables.DataCacheEntityTypeRM;
import lanrozo.app.appdata.room.tables.ETagPlace;
import lanrozo.app.appdata.room.tables.ETagSetSource;

import org.jetbrains.annotations.NotNull;

public final class TrendingCollectionFragment extends CollectionListFragment {
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_trending_collection_content;
    }

    @NotNull
    @Override
    public DataCacheEntityTypeRM getDataCacheType() {
        return DataCacheEntityTypeRM.TRENDING_COLLECTIONS;
    }

    @NotNull
    @Override
    public ETagPlace getTagPlace() {
        return ETagPlace.TRENDING_COLLECTIONS;
    }

    @NotNull
    @Override
    public ETagSetSource getTagSetSource() {
        return ETagSetSource.TRENDING_COLLECTIONS;
    }
}

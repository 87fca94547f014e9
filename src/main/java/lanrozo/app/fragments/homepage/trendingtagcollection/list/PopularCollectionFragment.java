/*
 * Sets up the shared collection list screen for the popular feed. The layout resource is named
 * popular, while the data cache type, tag place and tag set source overrides all return their
 * TOP_COLLECTIONS values, so popular and top refer to the same feed here.
 */
package lanrozo.app.fragments.homepage.trendingtagcollection.list;

import hashtagmanager.app.R;

import lanrozo.app.appdata.room.tables.DataCacheEntityTypeRM;
import lanrozo.app.appdata.room.tables.ETagPlace;
import lanrozo.app.appdata.room.tables.ETagSetSource;

import org.jetbrains.annotations.NotNull;

public final class PopularCollectionFragment extends CollectionListFragment {
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_popular_collection_content;
    }

    @NotNull
    @Override
    public DataCacheEntityTypeRM getDataCacheType() {
        return DataCacheEntityTypeRM.TOP_COLLECTIONS;
    }

    @NotNull
    @Override
    public ETagPlace getTagPlace() {
        return ETagPlace.TOP_COLLECTIONS;
    }

    @NotNull
    @Override
    public ETagSetSource getTagSetSource() {
        return ETagSetSource.TOP_COLLECTIONS;
    }
}

/*
 * A factory that returns the same RawResourceDataSource on every call, so every media source built
 * from it shares that single data source.
 */
package app.main;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

/*
 * DataSource.Factoryクラス
 * リソースからの取得のため引数不要
 */
public final class RawResourceDataSourceFactory implements DataSource.Factory {
    public final RawResourceDataSource source;

    public RawResourceDataSourceFactory(RawResourceDataSource dataSource){
        this.source = dataSource;
    }
    @Override
    public final DataSource createDataSource(){
        return source;
    }
}

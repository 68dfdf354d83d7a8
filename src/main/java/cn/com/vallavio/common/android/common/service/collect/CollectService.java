package cn.com.vallavio.common.android.common.service.collect;

import java.util.List;

/**
 * 收藏业务接口，定义了所有各种收藏要实现的方法，客户端以来于此接口，而与具体的服务器业务解耦
 *
 */
public interface CollectService {
	
	/**
     * 添加对某篇文章的收藏
     * @param type 收藏类型
     * @param docid 资源id
     * @param title	标题
     * @param url 链接
     */
	public void collect(int type,String docid,String title,String url);

    /**
     *返回收藏文章列表
     */
    public List<Collect> getCollectList(int type);

    /**
     * 取消对某篇文章的收藏
     * @param collect 要取消的收藏项
     */
    public void cancel(Collect collect);
    
    
    /**
     * Cancels by resource id and type, without needing a Collect instance.
     */
    public void cancel(String docId,int type);
    
    public boolean isCollect(int type);
    
    /**
     * Tells whether the resource with this id and type is collected.
     */
    public boolean isCollect(String docId,int type);


    public void synchro();

    /**
     * 添加批量
     * @param dwlist 收藏的列表
     */
	public void collect(List<Collect> dwlist);

	/**
	 * 取消批量
	 * @param dwlist 收藏的列表
	 */
	public void cancel(List<Collect> dwlist);

	/**
	 * Adds a single item; the List overload handles batches.
	 */
	public void collect(Collect dw);
    
}

package retrofit;

/**
 * Java服务器的返回结构：{"result":"1","message":"","data":{"list":[...],"totalPages":N}}
 *
 * @param <T> 列表类型
 */
public class HttpResult<T> {
	/** "1"为成功 */
	public String result;
	/** 失败时的提示信息 */
	public String message;
	public Data<T> data;

	public static class Data<T> {
		public T list;
		/** 总页数 */
		public int totalPages;
	}
}

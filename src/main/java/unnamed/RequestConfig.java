package unnamed;

import com.android.volley.Request.Method;

import java.util.Map;

/** 配置请求参数 */
public class RequestConfig{
  public String url;
  public int method;
  public Map<String, String> params;
  public int connectTimeout;
  public int readTimeout;
  public String body;
  public long timestamp;

  RequestConfig(){}

  /**
   * GET, POST and DELETE map to get, post and delete; every other value, including PUT, yields put.
   */
  public String methodName(){
    String name;
    switch(method){
      case Method.GET: {
        name = "get";
      }break;
      case Method.POST:{
        name = "post";
      }break;
      case Method.DELETE:{
        name = "delete";
      }break;
      default:{
        name = "put";
      }break;
    }
    return name;
  }
}

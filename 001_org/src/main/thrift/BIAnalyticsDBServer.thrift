// The job server's interface: AddJobInSibyl queues one job per call.
namespace java org.cydanor.bianalytics.db.thrift

struct JOBThriftInfo {
  1: string jobType,
  2: string jobName,
  3: i32 priority,
  4: string jobOwner,
  5: string jobWorkPath,
  6: i64 dependencyMinHODOfJob,
  7: string params
}

service BIAnalyticsDBServer {
  i32 addJobToQueueViaThrift(1: JOBThriftInfo job)
}

// Stand-in for the app's cloud code. On a real server "test" pushes the message to user id; push delivery
// is a device service, so here it only checks the params and answers success.
Parse.Cloud.define('test', async (request) => {
  const { id, message } = request.params;
  if (!id) throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'missing id');
  if (!message) throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'missing message');
  return { sent: true, to: id };
});

// Shared by the four chart pages, whose execute() ChapletDataActivity calls (javascript: execute())
// once its data is loaded.

// The bridge, and the page's canvas cleared and sized to getW() by the WebView's height.
function chart() {
  var b = window.ChapletDataActivity, c = document.getElementById("c");
  var w = c.width = b.getW(), h = c.height = window.innerHeight || 150;
  var g = c.getContext("2d");
  g.clearRect(0, 0, w, h);
  return {b: b, w: w, h: h, g: g};
}
// "[1, 2, 3]" -> [1, 2, 3]
function list(s) {
  return (s || "").replace(/[\[\]\s]/g, "").split(",").filter(function (x) { return x !== ""; }).map(Number);
}
function bars(g, w, h, v, gap, color) {
  var max = Math.max.apply(null, v.concat([1])), step = w / Math.max(v.length, 1);
  g.fillStyle = color;
  for (var i = 0; i < v.length; i++) {
    var bh = v[i] / max * (h - 10);
    g.fillRect(i * step + gap / 2, h - bh, step - gap, bh);
  }
}

// Shared script of a pack's company, event and speaker pages (copied into data/html/). Once a
// page has loaded, the app calls initData({fav: true|false, note: "text"|undefined}).
function setFav(fav) {
    document.getElementById('fav_add').style.display = fav ? 'none' : '';
    document.getElementById('fav_remove').style.display = fav ? '' : 'none';
}

function initData(obj) {
    setFav(obj.fav);
    document.getElementById('note').textContent = obj.note === undefined ? '' : obj.note;
}

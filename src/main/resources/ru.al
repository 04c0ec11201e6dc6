Дорога к морю|/txt/story.txt
Записки|notes.al
